/*
 * Gives a common view of name, original image URL and kind across performers, places and events.
 */
package com.garravik.data.model;

public interface GarravikDiscoverModel {

    enum ModelType {PERFORMER, PLACE, EVENT}

    String getOriginalImageUrl();
    String getName();
    ModelType getModelType();
}

/*
 * Contract shared by the data models: an existence lookup plus a log tag.
 */
package com.garravik.data.model;

public interface GarravikModel {

    GarravikModel doesExists();
    String getLogTag();
}

/*
 * Contract for models that can be pinned, each reporting one PinnableType.
 */
package com.garravik.data.model;

public interface Pinnable {

    PinnableType getPinnableType();

    enum PinnableType {
        STAGE, PLACE, SAVED, GROUPED, PRO_PIN_NODE, LOCATION_SHARE
    }
}

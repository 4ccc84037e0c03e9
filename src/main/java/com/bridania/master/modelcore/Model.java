package com.bridania.master.modelcore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of all cached models. Identity is the pair of model type and id.
 */
public abstract class Model {

    private static final String TAG = Model.class.getSimpleName();

    public Model() {}

    /**
     * Return the id represented by this {@link Model}. This value must be held unique
     * across other models of the same type, meaning no two models of the same type may
     * have the same id, but ids may be repeated across models of a different type.
     *
     * @return The id of this {@link Model}
     */
    public abstract long getId();

    /**
     * Together with getId, forms the key used by equals and by the model cache.
     */
    public abstract ModelType getModelType();

    /**
     * Enumeration of the all possible {@link ModelType ModelType's} an implementation
     * of {@link Model} may have.
     */
    public static enum ModelType implements Parcelable {

        ARTIST, ATTENDEE, COLOR_OVERLAYS, EVENT, EVENT_ARTIST, EVENT_TYPE, EVENT_REVIEW, FAQ, FAQ_CATEGORY,
        FEATURED_ARTIST, FEATURED_EVENT, FEED, FILTERS, FOOD_TYPE, IMAGE_OVERLAYS, LEADER_BOARD, MAP_PIN_CATEGORY,
        MAP_PIN_ITEM, MAP_PIN_SUB_TYPE, MAP_PIN_ITEM_TYPE, MAP_PIN_TYPE, MENU_ITEM, NEWS, PARKING, PARKING_TYPE,
        PARTNERS, POI, RADIO_HISTORY, SAVED, SCHEDULE_DAY, SPONSORS, STAGE, STAGE_ADDRESS, SUB_TYPE, TICKETS,
        TIMELINE_LOCATION, TIMELINE_FB_FRIEND, TIMELINE_POST, URBAN_AIRSHIP_TAG, VENDOR_FOOD_TYPE, VENDOR_REVIEW,
        ROADTRIP_PIN, EVENTBRITE_TICKET, MAP_PIN_ADDRESS,
        WEATHERS, FACEBOOK_LOCATION, FACEBOOK_SCHEDULE, FACEBOOK_GENERAL, LOCATION_SHARE, APPLICATION_CONFIGURATION,
        MAP_CONFIGURATION, TAG, TAG_MAPPING, GEOFENCE,
        PRO_PIN_NODE, PRO_ROADTRIP;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)  {
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<ModelType> CREATOR = new Parcelable.Creator<ModelType>() {

            @Override
            public ModelType createFromParcel(Parcel source) {
                // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException.
                return ModelType.values()[source.readInt()];
            }

            @Override
            public ModelType[] newArray(int size) {
                return new ModelType[size];
            }
        };
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if(o instanceof Model) {
            Model rhs = (Model) o;
            // Two models are equal only if both id and type match, so ids may repeat across types.
            result = rhs.getId() == getId() && rhs.getModelType() == getModelType();
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses the id alone, which stays consistent with equals because equal models share an id.
        // The long is truncated to its low 32 bits. For example, ids 5 and 4294967301 (2^32 + 5)
        // both hash to 5.
        return (int) getId();
    }
}

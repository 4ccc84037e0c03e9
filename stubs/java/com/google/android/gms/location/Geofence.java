// Stand-in for com.google.android.gms.location.Geofence (Google Play services location library,
// not used here): a circular region with the transitions to watch, built by Geofence.Builder.
package com.google.android.gms.location;

/**
 * Holds a circular fence built by Builder, as a final class where Play services declares Geofence
 * an interface; there is no dwell transition, and the expiration defaults to NEVER_EXPIRE, while
 * the real builder refuses to build a fence whose expiration was never set.
 */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String mRequestId;
    private final int mTransitionTypes;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;

    private Geofence(Builder b) {
        mRequestId = b.mRequestId;
        mTransitionTypes = b.mTransitionTypes;
        mLatitude = b.mLatitude;
        mLongitude = b.mLongitude;
        mRadius = b.mRadius;
        mExpirationDuration = b.mExpirationDuration;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public int getTransitionTypes() {
        return mTransitionTypes;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    /**
     * Milliseconds from registration, or NEVER_EXPIRE.
     */
    public long getExpirationDuration() {
        return mExpirationDuration;
    }

    @Override
    public String toString() {
        return "Geofence[" + mRequestId + " " + mLatitude + "," + mLongitude + " r=" + mRadius
                + " transitions=" + mTransitionTypes + "]";
    }

    public static final class Builder {
        private String mRequestId;
        private int mTransitionTypes;
        private double mLatitude;
        private double mLongitude;
        private float mRadius = -1f;
        private long mExpirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis < 0 ? NEVER_EXPIRE : durationMillis;
            return this;
        }

        /**
         * As with the real builder, the request id, the transitions and the region are required.
         */
        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (mRadius <= 0f) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new Geofence(this);
        }
    }
}

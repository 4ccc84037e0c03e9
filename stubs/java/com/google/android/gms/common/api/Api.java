// Stand-in for com.google.android.gms.common.api.Api (Google Play services client library, not
// used here): names an API a GoogleApiClient is built for, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}

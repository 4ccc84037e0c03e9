// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Google Play services
// ads-identifier library, not used here). The advertising id is kept by the Play services app,
// which this host lacks, so asking for it fails as it does on a device without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available on this device");
    }
}

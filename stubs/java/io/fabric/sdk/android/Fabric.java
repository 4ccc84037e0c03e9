// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served). It keeps the kits it was
// given and starts each one; there is no Fabric backend to report to.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = Collections.unmodifiableList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(Arrays.asList(kits));
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext());
                Log.d(TAG, "Started kit " + kit.getClass().getSimpleName());
            }
        }
        return sInstance;
    }

    public List<Kit> getKits() {
        return mKits;
    }
}

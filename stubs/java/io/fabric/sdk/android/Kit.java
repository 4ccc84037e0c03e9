// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served): the base type of the kits
// that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected Context context;

    /** Called by Fabric.with once per kit. */
    protected void onStart(Context context) {
        this.context = context;
    }
}

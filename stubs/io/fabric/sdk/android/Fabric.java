// Stand-in for Fabric: not rebuilt here; logs the kits it is given, starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getIdentifier());
        }
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}

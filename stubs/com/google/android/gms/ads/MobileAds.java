// Stand-in for AdMob's MobileAds: not rebuilt here; logs only.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize (stand-in, no ads are served)");
    }
}

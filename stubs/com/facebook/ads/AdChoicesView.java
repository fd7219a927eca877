// Stand-in for Facebook Audience Network's AdChoicesView: not rebuilt here; an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {

    /**
     * Ignores the ad and the expandable flag and stays empty, unlike the library's view, which
     * shows the AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}

package com.belvonex.controlcenter.service.notification;

import android.content.Context;

import com.facebook.ads.I;
import com.belvonex.controlcenter.LayoutIds;

import debug.tools.tracking.AppLaunchTracker;

public class FacebookAdCard extends ListItem {

    private final Context context;
    final NotificationsAdapter adapter;
    private I nativeAd;
    public FacebookAdCard(Context context, NotificationsAdapter adapter){
        this.adapter = adapter;
        this.context = context;
        loadNativeAd();
    }

    private void loadNativeAd(){
        AppLaunchTracker.log("loadNativeAD");
        nativeAd =new I(context,"YOUR_PLACEMENT_ID");
        nativeAd.a(new NativeAdListener(this));
        nativeAd.l();
    }

    public I getNativeAd() {
        return nativeAd;
    }

    @Override
    public int getViewType() {
        return LayoutIds.vh_facebook_native_ad;
    }

    @Override
    boolean isSameItem(ListItem other) {
        return other instanceof FacebookAdCard;
    }

    @Override
    boolean isSameContent(ListItem other) {
        return true;
    }


}

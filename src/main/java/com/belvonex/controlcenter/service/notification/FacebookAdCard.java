/*
 * List row for a native ad. Building the card starts the ad load at once, and a NativeAdListener
 * linked back to this card and its adapter reacts when the ad arrives or is clicked. Like the
 * clock card, any two ad cards are treated as one unchanged item when the list is diffed.
 */
package com.belvonex.controlcenter.service.notification;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.belvonex.controlcenter.LayoutIds;

import dev.tools.log.Logger;

public class FacebookAdCard extends ListItem {

    private final Context context;
    /**
     * Package-visible so the listener can reach the adapter to refresh the ad row or close the
     * host view.
     */
    final NotificationsAdapter adapter;
    private NativeAd nativeAd;
    public FacebookAdCard(Context context, NotificationsAdapter adapter){
        this.adapter = adapter;
        this.context = context;
        loadNativeAd();
    }

    private void loadNativeAd(){
        Logger.log("loadNativeAD");
        nativeAd =new NativeAd(context,"YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener(this));
        nativeAd.loadAd();
    }

    public NativeAd getNativeAd() {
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

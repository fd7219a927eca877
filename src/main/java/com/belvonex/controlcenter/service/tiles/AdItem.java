/*
 * Loads one native ad when constructed and, once it arrives, asks the TileController to rebind
 * this tile. A click on the ad closes the panel; load errors are only logged.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.Context;

import com.belvonex.controlcenter.LayoutIds;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import dev.tools.log.Logger;

/**
 * Ad place of the left page (free users): a native ad, shown once it loads
 */
public class AdItem extends TileController.Item<NativeAd> implements NativeAdListener {

    private final TileController controller;

    AdItem(TileController controller, Context context) {
        super(LayoutIds.vh_facebook_native_ad);
        this.controller = controller;
        this.data = new NativeAd(context, "YOUR_PLACEMENT_ID");
        this.data.setAdListener(this);
        this.data.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.log("left page ad", adError);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Rebinds only if this item is still in the controller's list.
        controller.onItemChanged(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        controller.panel.close();
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}

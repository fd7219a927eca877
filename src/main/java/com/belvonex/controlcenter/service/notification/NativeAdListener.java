/*
 * Forwards ad events to the card's adapter. A loaded ad refreshes position 1, where the ad card
 * sits after the clock row, and a click closes the host view.
 */
package com.belvonex.controlcenter.service.notification;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import dev.tools.log.Logger;

class NativeAdListener implements com.facebook.ads.NativeAdListener {

    final FacebookAdCard card;
    NativeAdListener(FacebookAdCard card){

        this.card = card;

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        card.adapter.notifyItemChanged(1);
    }

    @Override
    public void onAdClicked(Ad ad) {
        card.adapter.host.close();
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

        Logger.log("on Logging impression");

    }
}

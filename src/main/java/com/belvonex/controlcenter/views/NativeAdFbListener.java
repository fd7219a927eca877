/*
 * Ad SDK callback adapter for NativeAdViewFb. When the ad loads, it renders the ad if the view
 * flagged a pending show, and it resets the stored ad count to 0 either way. A click forwards to
 * the view's adListener through onAdLoaded, and the remaining callbacks only log.
 */
package com.belvonex.controlcenter.views;

import com.facebook.ads.NativeAdListener;
import com.belvonex.controlcenter.settings.AppPreferences;

class NativeAdFbListener implements NativeAdListener {

  final NativeAdViewFb adView;

  NativeAdFbListener(NativeAdViewFb adView) {
    this.adView = adView;
  }

  @Override
  public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
    dev.tools.log.Logger.log("onError" + error.getErrorMessage());
  }

  @Override
  public void onAdClicked(com.facebook.ads.Ad ad) {
    if (adView.adListener != null) {
      adView.adListener.onAdLoaded();
    }
  }

  @Override
  public void onLoggingImpression(com.facebook.ads.Ad ad) {
    dev.tools.log.Logger.log("on logging impression");
  }

  @Override
  public void onMediaDownloaded(com.facebook.ads.Ad ad) {
    dev.tools.log.Logger.log("onMediaDownloaded");
  }

  @Override
  public void onAdLoaded(com.facebook.ads.Ad ad) {
    if (adView.showPending) {
      adView.renderAd();
    }
    AppPreferences.setAdsCount(adView.getContext(), 0);
  }
}

/*
 * Handles Facebook interstitial events for an AdManager. A loaded ad is shown at once and a load
 * error hands over to AdMob; click, impression, display and dismiss events are ignored.
 */
package com.caldano.pagersnappyrecyclerview.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class FacebookAdListener implements InterstitialAdListener {

  final AdManager adManager;

  FacebookAdListener(AdManager adManager) {
    this.adManager = adManager;
  }

  @Override
  public void onAdClicked(Ad ad) {

  }

  @Override
  public void onError(Ad ad, AdError adError) {
    // Ad error callback
    adManager.loadAdMobAd();
  }

  @Override
  public void onAdLoaded(Ad ad) {
    // Ad loaded callback.
    if (adManager.facebookAd != null && adManager.facebookAd.isAdLoaded()) {
      // The manager's current ad is checked, not the callback argument, and exceptions from show
      // are swallowed so a failed display does not escape the callback.
      try {
        adManager.facebookAd.show();
      } catch (IllegalStateException | NullPointerException ignored) { }
    }
  }

  @Override
  public void onLoggingImpression(Ad ad) {

  }

  @Override
  public void onInterstitialDisplayed(Ad ad) {

  }

  @Override
  public void onInterstitialDismissed(Ad ad) {

  }
}

/*
 * Shows the AdMob interstitial as soon as it loads, and only logs the error code when loading
 * fails.
 */
package com.caldano.pagersnappyrecyclerview.ads;

class AdMobListener extends com.google.android.gms.ads.AdListener {

  final AdManager adManager;

  AdMobListener(AdManager adManager) {
    this.adManager = adManager;
  }

  @Override
  public void onAdFailedToLoad(int code) {
    dev.tools.log.Logger.log("onAdFailedToLoad: " + code);
    super.onAdFailedToLoad(code);
  }

  @Override
  public void onAdLoaded() {
    // Code to be executed when an ad finishes loading.
    super.onAdLoaded();
    // The ad is read from the manager's field, so loadAdMobAd must have assigned it first.
    adManager.adMobAd.show();
  }

}

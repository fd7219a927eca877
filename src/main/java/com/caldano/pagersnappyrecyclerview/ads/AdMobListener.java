package com.caldano.pagersnappyrecyclerview.ads;

class AdMobListener extends com.google.android.gms.ads.a_2 {

  final AdManager adManager;

  AdMobListener(AdManager adManager) {
    this.adManager = adManager;
  }

  @Override
  public void a(int code) {
    d.h.a.a_2.b("onAdFailedToLoad: " + code);
    super.a(code);
  }

  @Override
  public void d() {
    // Code to be executed when an ad finishes loading.
    super.d();
    adManager.adMobAd.b();
  }

}

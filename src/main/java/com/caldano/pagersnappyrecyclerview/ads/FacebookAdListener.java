package com.caldano.pagersnappyrecyclerview.ads;

import com.facebook.ads.a_2;
import com.facebook.ads.i_2;
import com.facebook.ads.u;

class FacebookAdListener implements u {

  final AdManager adManager;

  FacebookAdListener(AdManager adManager) {
    this.adManager = adManager;
  }

  @Override
  public void b(a_2 ad) {

  }

  @Override
  public void a(a_2 ad, i_2 adError) {
    // Ad error callback
    adManager.loadAdMobAd();
  }

  @Override
  public void a(a_2 ad) {
    // Ad loaded callback.
    if (adManager.facebookAd != null && adManager.facebookAd.a()) {
      try {
        adManager.facebookAd.c();
      } catch (IllegalStateException | NullPointerException ignored) { }
    }
  }

  @Override
  public void c(a_2 ad) {

  }

  @Override
  public void d(a_2 ad) {

  }

  @Override
  public void e(a_2 ad) {

  }
}

package com.belvonex.controlcenter.views;

import com.facebook.ads.N;
import com.belvonex.controlcenter.settings.AppPreferences;

class NativeAdFbListener implements N {

  final NativeAdViewFb adView;

  NativeAdFbListener(NativeAdViewFb adView) {
    this.adView = adView;
  }

  @Override
  public void a(com.facebook.ads.a_2 ad, com.facebook.ads.i_2 error) {
    d.h.a.a_2.b("onError" + error.b());
  }

  @Override
  public void b(com.facebook.ads.a_2 ad) {
    if (adView.adListener != null) {
      adView.adListener.onAdLoaded();
    }
  }

  @Override
  public void c(com.facebook.ads.a_2 ad) {
    d.h.a.a_2.b("on logging impression");
  }

  @Override
  public void f(com.facebook.ads.a_2 ad) {
    d.h.a.a_2.b("onMediaDownloaded");
  }

  @Override
  public void a(com.facebook.ads.a_2 ad) {
    if (adView.showPending) {
      adView.renderAd();
    }
    AppPreferences.setAdsCount(adView.getContext(), 0);
  }
}

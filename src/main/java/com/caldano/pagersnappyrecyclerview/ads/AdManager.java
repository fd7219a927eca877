package com.caldano.pagersnappyrecyclerview.ads;

import android.content.Context;

import com.facebook.ads.r;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h_2;
import com.belvonex.controlcenter.settings.AppPreferences;

public class AdManager {

  private Context context;

  // Facebook fields.
  private String facebookPlacementId;
  r facebookAd;

  // AdMob fields.
  private String adMobUnitId;
  h_2 adMobAd;

  public AdManager(Context context, String facebookPlacementId,
                   String adMobUnitId) {
    this.context = context;
    this.facebookPlacementId = facebookPlacementId;
    this.adMobUnitId = adMobUnitId;
  }

  public void release() {
    // Do nothing for now.
  }

  public void loadFacebookAd() {
    if (!AppPreferences.isPremiumUser(context)) {
      facebookAd = new r(context, facebookPlacementId);
      facebookAd.a(new FacebookAdListener(this));
      facebookAd.b();
    }
  }

  public void loadAdMobAd() {
    adMobAd = new h_2(context);
    adMobAd.a(adMobUnitId);

    c_2.Builder builder = new c_2.Builder();
    c_2 adRequest = builder.a();
    adMobAd.a(adRequest);
    adMobAd.a(new AdMobListener(this));
  }
}

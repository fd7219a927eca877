/*
 * Loads and shows interstitial ads, trying the Facebook network first and falling back to AdMob.
 * FacebookAdListener shows the Facebook ad once loaded, or calls loadAdMobAd on error.
 * AdMobListener shows the AdMob ad as soon as it loads. Both listeners reach the ads through the
 * package-private facebookAd and adMobAd fields, so those fields must hold the ad that is being
 * loaded.
 */
package com.caldano.pagersnappyrecyclerview.ads;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.belvonex.controlcenter.settings.AppPreferences;

public class AdManager {

  private Context context;

  // Facebook fields.
  private String facebookPlacementId;
  InterstitialAd facebookAd;

  // AdMob fields.
  private String adMobUnitId;
  com.google.android.gms.ads.InterstitialAd adMobAd;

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
    // Premium users get no request, so no ad and no AdMob fallback follow; facebookAd keeps
    // whatever it held before.
    if (!AppPreferences.isPremiumUser(context)) {
      facebookAd = new InterstitialAd(context, facebookPlacementId);
      facebookAd.setAdListener(new FacebookAdListener(this));
      facebookAd.loadAd();
    }
  }

  public void loadAdMobAd() {
    adMobAd = new com.google.android.gms.ads.InterstitialAd(context);
    adMobAd.setAdUnitId(adMobUnitId);

    AdRequest.Builder builder = new AdRequest.Builder();
    AdRequest adRequest = builder.build();
    adMobAd.loadAd(adRequest);
    adMobAd.setAdListener(new AdMobListener(this));
  }
}

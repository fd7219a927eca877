/*
 * A full-screen screen shown in place of launching the phone app. showDialerAd starts it with the
 * tapped app's package and activity name as extras, and onCreate reads them, wires the buttons and
 * starts a remote config fetch. Close and Not now both launch the original app and finish. Install
 * opens the store listing for the package id held in dialerUrl, and the checkbox turns future
 * showings off. After each resume the system bars are hidden through HideSystemUiRunnable.
 */
package com.caldano.pagersnappyrecyclerview.ads;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.caldano.pagersnappyrecyclerview.appmanager.DefaultApps;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class DialerAdActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  /**
   * Both keys are prefixed with the class name so they cannot clash with other extras on the same
   * intent.
   */
  public static final String PKG_NAME_EXTRA = DialerAdActivity.class.getName() + "pkg.name";
  public static final String ALIAS_EXTRA = DialerAdActivity.class.getName() + "alias";

  /**
   * Shared by every instance; it runs posted work on the looper of the thread that loaded this
   * class.
   */
  private static final Handler handler = new Handler();

  // View fields.
  View fullscreenContent;

  private View installButton;
  private View notNowButton;
  private View closeButton;

  // Common fields.
  private String pkgName;
  private String alias;

  // Remote config.
  FirebaseRemoteConfig remoteConfig;
  /**
   * Set first in initRemoteConfig from activated or default values, then replaced by
   * RemoteConfigListener when a fetch succeeds; it is used as a store package id.
   */
  String dialerUrl;

  private final Runnable hideUiRunnable = new HideSystemUiRunnable(this);

  private void openStore(String packageName) {
    // The market scheme opens the store app; if no activity handles it, the web listing URL is
    // used instead.
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException anfe) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
          "http://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  private void initViews() {
    fullscreenContent = findViewById(R.id.fullscreen_content);

    ViewFlipper viewFlipper = findViewById(R.id.dialer_view_flipper);
    // Rotates the flipper's children every 3000 ms, that is every 3 seconds.
    viewFlipper.setFlipInterval(3000);
    viewFlipper.startFlipping();

    installButton = findViewById(R.id.dialer_install_button);
    installButton.setOnClickListener(this);
    closeButton = findViewById(R.id.close_button);
    closeButton.setOnClickListener(this);
    notNowButton = findViewById(R.id.dialer_not_now_button);
    notNowButton.setOnClickListener(this);

    AppCompatCheckBox checkBox = findViewById(R.id.turn_off_checkbox);
    checkBox.setOnCheckedChangeListener(this);
  }

  private void initRemoteConfig() {
    remoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
    builder.setDeveloperModeEnabled(false);
    FirebaseRemoteConfigSettings remoteConfigSettings = builder.build();
    remoteConfig.setConfigSettings(remoteConfigSettings);
    // The XML defaults make getString return a value even before any fetch has completed.
    remoteConfig.setDefaults(R.xml.remote_config_defaults);

    // Accepts cached values up to 86400 seconds (one day) old. The result arrives later on
    // RemoteConfigListener, which is tied to this activity's lifecycle, so the read below sees
    // only values already activated or the defaults.
    remoteConfig.fetch(86400L).addOnCompleteListener(this, new RemoteConfigListener(this));

    this.dialerUrl = remoteConfig.getString("dialer_url");
    // getString gives an empty string when the key has neither an activated nor a default value,
    // so a fixed package id is used then.
    if (this.dialerUrl.isEmpty()) {
      this.dialerUrl = "com.example.dialer";
    }
  }

  private void launchTargetApp() {
    // Builds a launcher main intent for the exact component that was tapped, not just its package.
    Intent launchIntent = Intent.makeMainActivity(new ComponentName(pkgName, alias));
    try {
      startActivity(launchIntent);
    } catch (ActivityNotFoundException e) {
      // App isn't installed.
      Toast.makeText(this, "App is not installed.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
    // The stored flag is the inverse of the box: checking it turns the ad off, and showDialerAd
    // reads the flag on the next phone launch.
    AppPreferences.setDialerAdEnabled(this, !isChecked);
  }

  @Override
  public void onClick(View view) {
    // Close and Not now behave the same: open the app the user originally tapped, then leave.
    if (view == closeButton) {
      launchTargetApp();
      finish();
    } else if (view == installButton) {
      // For the fallback id the call becomes
      // details?id=com.example.dialer&referrer=utm_source%3Dlauncher, where %3D is an encoded
      // equals sign. The activity stays open afterwards.
      openStore(dialerUrl + "&referrer=utm_source%3Dlauncher");
    } else if (view == notNowButton) {
      launchTargetApp();
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialer_ad);

    pkgName = getIntent().getStringExtra(PKG_NAME_EXTRA);
    alias = getIntent().getStringExtra(ALIAS_EXTRA);

    initViews();
    initRemoteConfig();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    // Hides the system UI at its next opportunity.
    handler.post(hideUiRunnable);
  }

  /**
   * Returns false when the ad was started in place of the app, which needs both the default phone
   * app and the ad to be enabled. Returns true when the caller should launch the app itself. For
   * example, tapping the default dialer with ads on returns false, and the ad later launches the
   * dialer by package and activity name.
   */
  public static boolean showDialerAd(Context context, AppData appData) {
    if (appData.getPackageName().equals(DefaultApps.findPhone(context).getPackageName()) &&
        AppPreferences.isDialerAdEnabled(context)) {
      // Show ad here.
      Intent adIntent = new Intent(context, DialerAdActivity.class);
      adIntent.putExtra(PKG_NAME_EXTRA, appData.getPackageName());
      adIntent.putExtra(ALIAS_EXTRA, appData.getActivityName());
      context.startActivity(adIntent);

      return false;
    }
    return true;
  }

}

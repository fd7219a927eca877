/*
 * Runs the settings screen: it inflates one layout, binds its rows and switches, sends taps on
 * those rows through one onClick switch on view id, sends switch toggles through
 * onCheckStateChange, and saves choices through two AppPreferences classes. A toggle that needs
 * overlay or notification-listener access turns itself back off and opens a permission dialog with
 * a request code. onActivityResult then checks the permission again under that same code and
 * applies the toggle. The slide-out and corner services are started or stopped to match the
 * switches, and the slide-out service is sent local broadcasts after its settings change. Setting
 * a wallpaper from the gallery takes two activity results, one for the pick and one for the crop.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.caldano.homeadslibrary.view.HomeAdsBanner;
import com.caldano.pagersnappyrecyclerview.PremiumActivity;
import com.caldano.pagersnappyrecyclerview.Dummy;
import com.caldano.pagersnappyrecyclerview.ads.AdManager;
import com.caldano.pagersnappyrecyclerview.roundcorners.CornersService;
import com.caldano.pagersnappyrecyclerview.securedapps.PinActivity;
import com.caldano.pagersnappyrecyclerview.securedapps.SecuredAppsActivity;
import com.caldano.pagersnappyrecyclerview.ui.settings.feedback.FeedbackActivity;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.PreloadedWallpapersActivity;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.WallpaperUtils;
import com.caldano.pagersnappyrecyclerview.util.BlurHelper;
import com.caldano.pagersnappyrecyclerview.util.DisplayUtils;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.caldano.pagersnappyrecyclerview.util.permissions.PermissionStatus;
import com.caldano.pagersnappyrecyclerview.util.permissions.PermissionsManager;
import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.otherapps.SelectAppsActivity;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.settings.PermissionUtils;
import com.belvonex.controlcenter.tutorial.TutorialActivity;
import com.rm.rmswitch.RMSwitch;
import com.tenstudio.launcher.R;
import com.yalantis.ucrop.UCrop;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener, the permission callback and the switch observer, so
 * every branch below has to tell its sources apart by view id, PermissionStatus or switch
 * reference.
 */
public class SettingsActivity extends AppCompatActivity
        implements
            View.OnClickListener,
            PermissionsManager.PermissionsManagerListener,
            RMSwitch.RMSwitchObserver {

    private RMSwitch roundedCornersSwitch;
    private View ccConfigureView;
    private View tutorialButton, wallpaperButton, iconsSizeButton, rateAppButton;
    View premiumButton;
    private View securedAppsButton, pinNumberButton, styleButton, ccPositionButton;
    private LinearLayout launcherButton;
    private RMSwitch slidingPanelSwitch, ccVibrationsSwitch, ccNotificationsSwitch;
    private RMSwitch notificationBadgeSwitch, ccPremiumAppsSwitch, ccThumbSwitch;
    /**
     * Read again from AppPreferences on every onResume. onClick and onCheckStateChange ignore this
     * field and query the preference directly.
     */
    boolean isPremium = false;
    private AppCompatTextView ccPositionIndicator;
    private AdManager adsManager;
    /**
     * Both arrays are allocated with three slots in fetchRemoteConfig. They stay null for premium
     * users because that method only runs for non-premium users.
     */
    String[] otherAppTitles, otherAppPackages;
    /**
     * The three slots line up by index with the title and package arrays that loadOtherApps fills.
     */
    private AppCompatTextView[] otherAppViews = new AppCompatTextView[3];
    private PermissionsManager permissionsManager;
    /**
     * Null until showRateDialog runs, which replaces it on each call. RateClickListener and
     * RateLaterClickListener read it to dismiss the dialog, so they depend on it having been
     * assigned first.
     */
    AlertDialog rateDialog;
    /**
     * Assigned only in fetchRemoteConfig. loadOtherApps reads it and so relies on that method
     * having run.
     */
    com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    BillingHelper billingHelper;
    /**
     * The configure row's visibility depends on whether SlideOutService is running, so it is
     * recomputed right after the stop.
     */
    private void stopSlideOutService() {
        stopService(new Intent(this, SlideOutService.class));
        updateConfigureButtonVisibility();
    }

    private void stopCornersService() {
        stopService(new Intent(this, CornersService.class));
    }



    /**
     * The async query reports to a BillingInventoryListener bound to this activity. Both failure
     * types are only printed, so a query that cannot start changes nothing on screen and is not
     * retried here.
     */
    final void queryBillingInventory() {
        final BillingInventoryListener queryInventoryFinishedListener = new BillingInventoryListener(this);
        try {
            billingHelper.queryInventoryAsync(queryInventoryFinishedListener);

        } catch (BillingHelper.IabAsyncInProgressException e) {

            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Must run before queryBillingInventory, which uses billingHelper. Setup completion is
     * delivered to BillingSetupListener.
     */
    private void initBilling() {
        billingHelper = new BillingHelper(this,getString(R.string.inapp));
        BillingSetupListener  mBillingSetupliestener = new BillingSetupListener(this);
        billingHelper.startSetup(mBillingSetupliestener);

    }

    /**
     * Sets every switch from stored state or live service state, then refreshes the two text
     * indicators so they match the same preferences.
     */
    private void refreshSwitchStates() {
        ccNotificationsSwitch.setChecked(AppPreferences.isNotificationPanel(this));

        // On O and later, rounded corners is only a stored preference. On earlier versions the
        // switch mirrors whether CornersService is running, which matches the two branches in
        // onCheckStateChange.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            roundedCornersSwitch.setChecked(com.caldano.pagersnappyrecyclerview.util.AppPreferences.isRoundedCorners(this));
        }else{
            roundedCornersSwitch.setChecked(CornersService.isServiceRunning(this));
        }
        // The sliding panel switch follows the running service rather than the control-panel
        // preference, so a service stopped elsewhere shows as off.
        slidingPanelSwitch.setChecked(SlideOutService.isServiceRunning(this));
        ccVibrationsSwitch.setChecked(AppPreferences.isVibration(this));
        ccPremiumAppsSwitch.setChecked(AppPreferences.isShowPremiumApps(this));
        ccThumbSwitch.setChecked(AppPreferences.isThumbVisible(this));
        notificationBadgeSwitch.setChecked(com.caldano.pagersnappyrecyclerview.util.AppPreferences.hasNotificationBadges(this));
        updateCcPositionText();
        updateIconSizeText();
    }

    /**
     * Removes the debug wipe-data row in every build. The layout must contain that view, because
     * its parent is read without a null check.
     */
    private void removeDebugWipeView() {
        View wipeDataView = findViewById(R.id.a_debug_wipedata);
        ((ViewGroup) wipeDataView.getParent())
                .removeView(wipeDataView);
    }
    /**
     * The arrays are created before the fetch so they exist when loadOtherApps later fills them.
     * The completion listener is registered with this activity, so the Tasks API ties it to the
     * activity's lifecycle.
     */
    private void fetchRemoteConfig() {
        dev.tools.log.Logger.log();
        otherAppTitles = new String[3];
        otherAppPackages = new String[3];
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder configSettings =  new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder();
        configSettings.setDeveloperModeEnabled(false);
        remoteConfig.setConfigSettings(configSettings.build());
        dev.tools.log.Logger.log();
        remoteConfig.fetch().addOnCompleteListener(this, new RemoteConfigListener(this));
    }

    /**
     * Must exist before any permission request, since onRequestPermissionsResult forwards to it.
     * Grant and denial come back through onPermissionGranted and onPermissionDenied.
     */
    private void initPermissions() {
        final PermissionsManager.PermissionsManagerBuilder builder = new PermissionsManager.PermissionsManagerBuilder(this);
        builder.setListener(this);
        permissionsManager = builder.build();
    }

    /**
     * The order matters: all views are found first, switch states are then loaded, and only then
     * are listeners and observers attached.
     */
    private void bindViews() {
        otherAppViews[0] = findViewById(R.id.preference_feature_1);
        otherAppViews[1] = findViewById(R.id.preference_feature_2);
        otherAppViews[2] = findViewById(R.id.preference_feature_3);
        launcherButton = findViewById(R.id.a_settings_set_launcher);
        roundedCornersSwitch = findViewById(R.id.a_settings_rounded_corners_switch);
        styleButton = findViewById(R.id.a_settings_set_style);
        slidingPanelSwitch = findViewById(R.id.a_settings_sliding_panel_switch);
        premiumButton = findViewById(R.id.a_settings_premium);
        wallpaperButton = findViewById(R.id.a_settings_set_wallpaper);
        rateAppButton = findViewById(R.id.rate_app);
        ccPositionButton = findViewById(R.id.a_settings_cc_position);
        ccVibrationsSwitch = findViewById(R.id.a_settings_cc_vibrations);
        ccPositionIndicator = findViewById(R.id.a_settings_cc_position_indicator);
        ccConfigureView = findViewById(R.id.a_settings_configure_control_center);
        notificationBadgeSwitch = findViewById(R.id.a_settings_notification_badge_switch);
        ccNotificationsSwitch = findViewById(R.id.a_settings_cc_notifications_switch);
        iconsSizeButton = findViewById(R.id.a_settings_icons_size_button);
        securedAppsButton = findViewById(R.id.a_settings_set_secured_apps);
        pinNumberButton = findViewById(R.id.a_settings_set_pin_number);
        tutorialButton = findViewById(R.id.a_settings_configure_control_center_button);
        ccPremiumAppsSwitch = (RMSwitch) findViewById(R.id.a_settings_cc_premium_apps_switch);
        ccThumbSwitch = findViewById(R.id.a_settings_cc_thumb_switch);
        // Runs before the addSwitchObserver calls below, so these initial setChecked calls cannot
        // reach onCheckStateChange and start services or open permission dialogs.
        refreshSwitchStates();
        // Reads slidingPanelSwitch.isChecked(), so it has to follow refreshSwitchStates.
        updateConfigureButtonVisibility();

        premiumButton.setOnClickListener(this);
        styleButton.setOnClickListener(this);
        rateAppButton.setOnClickListener(this);
        ccConfigureView.setOnClickListener(this);
        ccPositionButton.setOnClickListener(this);
        securedAppsButton.setOnClickListener(this);
        pinNumberButton.setOnClickListener(this);
        tutorialButton.setOnClickListener(this);
        // These three rows are registered without fields; their handling is in onClick under the
        // same ids.
        findViewById(R.id.rate_button)
                .setOnClickListener(this);
        findViewById(R.id.a_settings_feedback)
                .setOnClickListener(this);
        findViewById(R.id.a_settings_cc_select_apps)
                .setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        launcherButton.setOnClickListener(this);
        iconsSizeButton.setOnClickListener(this);
        notificationBadgeSwitch.addSwitchObserver(this);
        ccVibrationsSwitch.addSwitchObserver(this);
        roundedCornersSwitch.addSwitchObserver(this);
        slidingPanelSwitch.addSwitchObserver(this);
        ccNotificationsSwitch.addSwitchObserver(this);
        ccPremiumAppsSwitch.addSwitchObserver(this);
        ccThumbSwitch.addSwitchObserver(this);

    }

    /**
     * Asks PackageManager for the preferred activities that match a MAIN/HOME filter. It returns
     * true when any of them belongs to this package. If the user has no preferred home app, the
     * list stays empty and the result is false, so the chooser is shown.
     */
    private boolean isDefaultLauncher() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();

        packageManager.getPreferredActivities(filters, activities, null);

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The entries come from the change_wallpaper_array resource, and the chosen index is handled
     * by ListSelectionListener.
     */
    private void showWallpaperDialog() {
        final com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        builder.title(R.string.change_wallpaper);
        builder.cancelable(true);
        builder.items(R.array.change_wallpaper_array);
        final ListSelectionListener listener = new ListSelectionListener(this);
        builder.itemsCallback(listener);
        builder.show();
    }

    /**
     * The configure row is visible only when all three hold: the sliding panel switch is on, music
     * notifications cannot be used, and SlideOutService is running. For example, with the switch
     * on and the music permission already granted, the row is hidden.
     */
    private void updateConfigureButtonVisibility() {
        if (slidingPanelSwitch.isChecked() && !PermissionUtils.canUseMusicNotifications(this)) {
            if (SlideOutService.isServiceRunning(this)) {
                ccConfigureView.setVisibility(View.VISIBLE);
            } else {
                ccConfigureView.setVisibility(View.GONE);
            }
        } else {
            ccConfigureView.setVisibility(View.GONE);
        }
    }

    /**
     * isIconSize true maps to "Small", the same mapping as index 1 in showIconSizeDialog.
     */
    final void updateIconSizeText() {
        if (com.caldano.pagersnappyrecyclerview.util.AppPreferences.isIconSize(this)) {
            ((TextView)findViewById(R.id.a_settings_icons_size_text)).setText("Small");
        } else {
            ((TextView)findViewById(R.id.a_settings_icons_size_text)).setText("Normal");
        }
    }

    /**
     * isGravityTop true maps to "Top right corner", matching index 1 in showCcPositionDialog.
     */
    private void updateCcPositionText() {
        if (AppPreferences.isGravityTop(this)) {
            ccPositionIndicator.setText("Top right corner");
        } else {
            ccPositionIndicator.setText("Bottom");
        }
    }

    /**
     * The stored launcher style is used directly as the preselected index, so 0 selects Light and
     * 1 selects Dark. FolderStyleListener handles the choice.
     */
    private void showThemeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("Choose folder and footer bar style");
        final String[] options = new String[] {
                "Light", "Dark"
        };
        builder.setSingleChoiceItems(options, com.caldano.pagersnappyrecyclerview.util.AppPreferences.getLauncherStyle(this), new FolderStyleListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The control-panel flag is stored before the service starts, and the configure row is
     * refreshed afterwards because it depends on the running service.
     */
    private void enableSlideOut() {
        dev.tools.log.Logger.log();
        AppPreferences.setControlPanel(this, true);
        startService(new Intent(this, SlideOutService.class));
        updateConfigureButtonVisibility();
    }

    /**
     * Opens the bundled wallpaper list with PremiumTier.STANDARD under the "wallpaper.resource"
     * extra.
     */
    final void pickPreloadedWallpaper() {
        final Intent intent = new Intent(this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", PremiumTier.STANDARD);
        startActivityForResult(intent, 114);
    }

    private void startCornersService() {
        startService(new Intent(this, CornersService.class));
    }

    /**
     * Works in two stages. First, the permission request codes are checked whatever resultCode is,
     * because each permission is read back directly rather than taken from the result. Second, the
     * gallery and crop codes are handled only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dev.tools.log.Logger.log(requestCode);
        // 441 comes from the sliding panel switch's permission dialog. If overlay access is now
        // granted, the switch is turned back on and the slide-out panel is enabled.
        if(requestCode == 441) {
            if (PermissionUtils.canDrawOverlays(this)) {
                slidingPanelSwitch.setChecked(true);
                enableSlideOut();
            }
        }
        else if(requestCode == 440){
            if (PermissionUtils.canDrawOverlays(this)) {
                roundedCornersSwitch.setChecked(true);
                startCornersService();
            }
        }

        else if(requestCode == 446 || requestCode == 400){
            if (PermissionUtils.canDrawOverlays(this) && PermissionUtils.isNotificationListenerEnabled(this, MusicNotificationService.class)) {
                AppPreferences.setNotificationPanel(this, true);
                startService(new Intent(this, SlideOutService.class));
                ccNotificationsSwitch.setChecked(true);
            }else{
                ccNotificationsSwitch.setChecked(false);
            }
        }
        else if(requestCode == 401){
            if (PermissionUtils.isNotificationListenerEnabled(this, MusicNotificationService.class)) {
                setNotificationBadgesEnabled(true);
                notificationBadgeSwitch.setChecked(true);
            } else {
                notificationBadgeSwitch.setChecked(false);
                dev.tools.log.Logger.log();
            }
        }
        if(resultCode == RESULT_OK) {

            // 113 is the gallery pick from pickWallpaperFromGallery. Its image URI goes to UCrop,
            // which reports back under 1919.
            if(requestCode == 113){
                cropWallpaper(data.getData());
            }

            else if(requestCode == 1919){
                // show() does not block, so the cropped wallpaper is applied immediately rather
                // than after the user answers the rate dialog.
                showRateDialog();

                applyCroppedWallpaper(data);
            }
        }
    }

    /**
     * Rows gated behind premium read AppPreferences on each tap instead of the isPremium field,
     * and send non-premium users to PremiumActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.a_settings_premium:
                startActivity(new Intent(this, PremiumActivity.class));
                break;
            case R.id.a_settings_set_launcher:
                // If this app is already the preferred home, a toast is shown; otherwise the home
                // chooser is forced open.
                if(isDefaultLauncher()){
                    Toast.makeText(this, "IOS Launcher is default. Use home button.", Toast.LENGTH_LONG).show();
                }else {

                   showHomeChooser(this);
                }
                break;
            case R.id.a_settings_set_style:

                if(AppPreferences.isPremiumUser(this))

                    showThemeDialog();

                else
                    startActivity(new Intent(SettingsActivity.this, PremiumActivity.class));

                break;
            case R.id.a_settings_icons_size_button:
                showIconSizeDialog();
                break;
            // Both rate ids share this branch. The app is marked rated even when openStorePage
            // could only show its toast, so onKeyDown will no longer send back presses to
            // RateActivity.
            case R.id.rate_button:
            case R.id.rate_app:

                openStorePage(this, getApplicationContext().getPackageName());

                com.caldano.pagersnappyrecyclerview.util.AppPreferences.setAppRated(getApplicationContext(), true);
                break;
            case R.id.a_settings_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.a_settings_cc_select_apps:

                if(AppPreferences.isPremiumUser(this))

                    startActivity(new Intent(this, SelectAppsActivity.class));

                else

                    startActivity(new Intent(this, PremiumActivity.class));

                break;
            case R.id.a_settings_configure_control_center_button:
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            case R.id.a_settings_set_wallpaper:
                showWallpaperDialog();
                break;
            // When requestPermission returns true, the dialog opens at once. Otherwise it opens
            // later from onPermissionGranted under PermissionStatus.WALLPAPER.
            case R.id.settings_change_wallpaper_layout:
                if (permissionsManager.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionStatus.WALLPAPER)) {
                    showWallpaperDialog();
                }
                break;
            case R.id.a_settings_cc_position:
                showCcPositionDialog();
                break;
            // PinActivity is started with the action "action.new.pin" for premium users only.
            case R.id.a_settings_set_pin_number:

                if(AppPreferences.isPremiumUser(this)) {
                    final Intent intent = new Intent(this, PinActivity.class);
                    intent.setAction("action.new.pin");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, PremiumActivity.class));
                }
                break;
            case R.id.a_settings_set_secured_apps:

                if(AppPreferences.isPremiumUser(this))

                startActivity(new Intent(this, SecuredAppsActivity.class));

                else

                    startActivity(new Intent(this, PremiumActivity.class));

                break;
        }

    }

    /**
     * setContentView must come before bindViews and removeDebugWipeView, which look up views.
     * initPermissions comes before bindViews, so the permissions manager exists before any row can
     * be tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_main_settings);
        initPermissions();
        bindViews();
        removeDebugWipeView();

        com.google.android.gms.ads.MobileAds.initialize(this, "");

        adsManager = new AdManager(this, "", "");
        adsManager.loadFacebookAd();
        initBilling();

        ((HomeAdsBanner)findViewById(R.id.home_ad_settings_banner)).setPremium(true);
        // Premium users lose the whole banner container and skip the remote config fetch, so
        // remoteConfig and the other-app arrays stay null for them. The banner's final premium
        // flag is set from the stored preference by the call after this block.
        if(AppPreferences.isPremiumUser(this)){

            findViewById(R.id.homeAdsBannerContainer).setVisibility(View.GONE);

        }else {
            fetchRemoteConfig();
        }
        ((HomeAdsBanner)findViewById(R.id.home_ad_settings_banner)).setPremium(AppPreferences.isPremiumUser(this));

    }

    @Override
    protected void onDestroy() {

        // Released before super.onDestroy. The null check covers an onCreate that stopped before
        // adsManager was assigned.
        if (adsManager != null) {
            adsManager.release();
        }
        super.onDestroy();
    }

    /**
     * Back is consumed and always finishes the activity. Before finishing, RateActivity is opened
     * if the app is not yet marked rated. Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!com.caldano.pagersnappyrecyclerview.util.AppPreferences.isAppRated(getApplicationContext())) {
                    startActivity(new Intent(this, RateActivity.class));
                    finish();
                }else{
                    finish();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded so PermissionsManager can map it to onPermissionGranted or
        // onPermissionDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume() {
        // The premium flag is read again so that coming back from PremiumActivity hides the
        // premium row. No branch here shows it again. The configure row is refreshed because
        // services and permissions may have changed while the activity was away.
        super.onResume();
        isPremium = AppPreferences.isPremiumUser(this);
        dev.tools.log.Logger.log(isPremium);
        if (isPremium) {
            premiumButton.setVisibility(View.GONE);
        }
        updateConfigureButtonVisibility();
    }

    private void sendLocalBroadcast(final String action) {
        // The action strings are only delivered within this app, to receivers registered for
        // exactly these strings.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    @Override
    public void onPermissionGranted(String[] permissions, PermissionStatus permissionStatus) {
        // Only WALLPAPER is acted on; grants under any other status are ignored.
        switch (permissionStatus) {
            case WALLPAPER:
                showWallpaperDialog();
                break;
        }
    }

    /**
     * The preference is stored before the broadcast, and then the indicator text is refreshed from
     * the same preference.
     */
    public void setThumbGravity(boolean isTop) {
        AppPreferences.setGravityTop(this, isTop);
        sendLocalBroadcast("SlideOutService.BROADCAST_ACTION_THUMB_GRAVITY");
        updateCcPositionText();
    }

    public void pickWallpaperFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            // Request code 113 sends the picked image into cropWallpaper through onActivityResult.
            // With no gallery app installed, only a toast appears.
            startActivityForResult(intent, 113);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Error starting gallery picker.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /** Opens the store page of a package; without a store on the device a toast says so */
    static void openStorePage(Context context, String packageName) {
        try {
            // Static and taking a Context, so RateClickListener can call it with the activity as
            // well as this class. The market: URI goes to whichever app handles that scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Play store missing!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The rate dialog uses a custom layout whose two buttons dismiss it through the rateDialog
     * field, which is why the field is assigned before show().
     */
    public void showRateDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(R.layout.new_rate_dialog, null);
        TextView rateButton = dialogview.findViewById(R.id.rate_dialog_button_rate);
        TextView laterButton = dialogview.findViewById(R.id.rate_dialog_button_later);
        rateButton.setOnClickListener(new RateClickListener(this));
        laterButton.setOnClickListener(new RateLaterClickListener(this));

        builder.setView(dialogview);

        rateDialog = builder.create();
        // With a transparent window background, only the inflated layout's own background is
        // visible.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.show();

    }

    public void showIconSizeDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("Choose icon size");
        final String[] options = new String[] {"Normal", "Small"};

        // isIconSize true preselects index 1, "Small". IconSizeDialogListener handles the choice.
        builder.setSingleChoiceItems(options, com.caldano.pagersnappyrecyclerview.util.AppPreferences.isIconSize(this)?1:0, new IconSizeDialogListener(this));

        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void showCcPositionDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("Choose control center dragging position");

        final String[] options = new String[] {"Bottom", "Top right corner"};
        // isGravityTop true preselects index 1, "Top right corner". ChoiceDialogListener handles
        // the choice.
        builder.setSingleChoiceItems(options, AppPreferences.isGravityTop(this)?1:0, new ChoiceDialogListener(this));

        final AlertDialog dialog = builder.create();

        dialog.show();

    }

    private void setNotificationBadgesEnabled(boolean isEnabled) {
        com.caldano.pagersnappyrecyclerview.util.AppPreferences.setNotificationBadges(this, isEnabled);
    }

    /**
     * Reads six remote config keys into the caller's arrays, which must hold at least three
     * entries because the loop runs over the three views. A slot is hidden when its title or
     * package is empty or its package contains this app's package name. For example, slot 1 with a
     * title but an empty package is hidden; slot 2 with both set gets text and an
     * OtherAppClickListener, which sets isAdded. The header and list are only ever made visible
     * here, never hidden.
     */
    void loadOtherApps(String[] otherAppTitles, String[] otherAppPackages) {
        otherAppTitles[0] = remoteConfig.getString("other_app_1_title");
        otherAppPackages[0] = remoteConfig.getString("other_app_1_package");
        otherAppTitles[1] = remoteConfig.getString("other_app_2_title");
        otherAppPackages[1] = remoteConfig.getString("other_app_2_package");
        otherAppTitles[2] = remoteConfig.getString("other_app_3_title");
        otherAppPackages[2] = remoteConfig.getString("other_app_3_package");
        boolean isAdded = false;
        for (int i = 0; i < otherAppViews.length; i++) {
            if (otherAppTitles[i].isEmpty() || otherAppPackages[i].isEmpty() || otherAppPackages[i].contains(getPackageName())) {
                otherAppViews[i].setVisibility(View.GONE);
                continue;
            } else {
                isAdded = true;
            }
            final String packageName = otherAppPackages[i];
            otherAppViews[i].setText(otherAppTitles[i]);
            otherAppViews[i].setOnClickListener(new OtherAppClickListener(this, packageName));

        }

        if (isAdded) {
            dev.tools.log.Logger.log();
            findViewById(R.id.otherappp_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.otherappp_header).setVisibility(View.VISIBLE);
        }


    }

    // Briefly enables a placeholder home activity so the system shows the launcher chooser.
    private void showHomeChooser(final Context context){

        final PackageManager pm = context.getPackageManager();

        final ComponentName placeholderHome = new ComponentName(context, Dummy.class);

        // DONT_KILL_APP keeps this process running through both component-state changes.
        pm.setComponentEnabledSetting(placeholderHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // startActivity does not wait for the chooser to appear. The placeholder is returned to
        // its manifest-declared state right after the launch request.
        pm.setComponentEnabledSetting(placeholderHome, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

    }


    /**
     * The crop goes to the fixed file ioslock/wallpaper under external storage, so each crop
     * overwrites the previous one. Width and height come from DisplayUtils and serve as both the
     * aspect ratio and the size cap. For example, with 1080 and 2340 the crop is locked to
     * 1080:2340 and the output is at most 1080×2340.
     */
    public void cropWallpaper(Uri data) {
        final String rootDir= Environment.getExternalStorageDirectory().toString();
        File dir = new File(Environment.getExternalStorageDirectory() + "/ioslock");

        if(!dir.exists())
            dir.mkdir();

        final Uri destUri = Uri.fromFile(new File(rootDir + "/ioslock", "wallpaper"));
        final UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setActiveWidgetColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ucrop_toolbar));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = DisplayUtils.getVisibleWidth(display);
        int screenHeight = DisplayUtils.getLargestHeight(display);

        final UCrop ucrop = UCrop.of(data, destUri);
        ucrop.withAspectRatio(screenWidth, screenHeight);
        ucrop.withMaxResultSize(screenWidth, screenHeight);
        ucrop.withOptions(options);
        ucrop.start(this, 1919);

    }
    /**
     * A null output URI leaves everything unchanged. Otherwise the blur is started, the URI is
     * stored, the image cache is cleared and the system wallpaper is set.
     */
    private void applyCroppedWallpaper(Intent data) {
        final Uri resultUri = UCrop.getOutput(data);

        if (resultUri != null) {
            BlurHelper.startBlur(this, resultUri.toString());
            com.caldano.pagersnappyrecyclerview.util.AppPreferences.setWallpaperImage(this, resultUri.toString());

            // The crop always writes to the same file URI, so Picasso's cache entry for that URI
            // would still hold the previous wallpaper without this invalidate.
            Picasso
                    .with(this)
                    .invalidate(resultUri);

            WallpaperUtils.setSystemWallpaper(resultUri, getApplicationContext());
        }
    }

    @Override
    public void onPermissionDenied(String[] permissions, PermissionStatus permissionStatus) {
        // A denial is only logged; no switch or dialog changes.
        Log.e("permissions", "denied");

    }

    @Override
    public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
        if (switchView == roundedCornersSwitch) {
            // On O and later no service is involved: the rounded corners and style-changed flags
            // both follow isChecked.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

                com.caldano.pagersnappyrecyclerview.util.AppPreferences.setRoundedCorners(this, isChecked);
                com.caldano.pagersnappyrecyclerview.util.AppPreferences.setStyleChanged(this, isChecked);

            }else {
                if (PermissionUtils.canDrawOverlays(this)) {
                    if (isChecked) {
                        startCornersService();
                    } else {
                        stopCornersService();
                    }
                } else {
                    roundedCornersSwitch.setChecked(false);
                    PermissionUtils.Dialog.createPermissionDialog(this, 440).show();
                }
            }


        } else if (switchView == slidingPanelSwitch) {
            // Turning the sliding panel off clears only the control-panel flag. SlideOutService
            // also serves the notification panel, so it stops only when both flags are off. For
            // example, control panel off with the notification panel on keeps the service running.
            if (PermissionUtils.canDrawOverlays(this)) {


                if (isChecked) {
                    enableSlideOut();
                } else {
                    AppPreferences.setControlPanel(this, false);
                    if(!AppPreferences.isControlPanel(this) && !AppPreferences.isNotificationPanel(this)) {
                        stopSlideOutService();
                    }
                }
            } else {
                slidingPanelSwitch.setChecked(false);
                PermissionUtils.Dialog.createPermissionDialog(this, 441).show();
            }

        } else if (switchView == ccNotificationsSwitch) {
            // The listener is checked only when turning on, so turning off skips straight to the
            // overlay check.
            if (isChecked && !PermissionUtils.isNotificationListenerEnabled(this, MusicNotificationService.class)) {
                ccNotificationsSwitch.setChecked(false);
                PermissionUtils.Dialog.createPermissionDialog(this, 446)
                        .show();

            } else if (PermissionUtils.canDrawOverlays(this)) {
                if (isChecked) {
                    AppPreferences.setNotificationPanel(this, true);
                    startService(new Intent(this, SlideOutService.class));
                }else {
                    AppPreferences.setNotificationPanel(this, false);
                    if(!AppPreferences.isControlPanel(this) && !AppPreferences.isNotificationPanel(this)) {
                        stopSlideOutService();
                    }
                }

                // Sent after both enabling and disabling, as long as overlay access exists.
                sendLocalBroadcast("SlideOutService.BROADCAST_ACTION_TOGGLE_NOTIFICATION_BAR");
            } else {
                ccNotificationsSwitch.setChecked(false);
                PermissionUtils.Dialog.createPermissionDialog(this, 400)
                        .show();
            }
        } else if (switchView == ccPremiumAppsSwitch) {
            // For a non-premium user, turning the switch on reverts it and opens PremiumActivity.
            // Turning it off leaves the stored preference unchanged.
            if (AppPreferences.isPremiumUser(this)) {
                AppPreferences.setShowPremiumApps(this, isChecked);
                sendLocalBroadcast("SlideOutService.BROADCAST_ACTION_PREMIUM_APPS");
            } else if (isChecked) {
                ccPremiumAppsSwitch.setChecked(false);
                startActivity(new Intent(this, PremiumActivity.class));
            }
        } else if (switchView == ccThumbSwitch) {
            // The thumb setting needs no permission; it is stored and broadcast directly.
            AppPreferences.setThumbVisible(this, isChecked);
            sendLocalBroadcast("SlideOutService.BROADCAST_ACTION_THUMB_VISIBILITY");
        } else if (switchView == ccVibrationsSwitch) {
            if (isChecked) {
                AppPreferences.setVibration(this, true);
            } else {
                AppPreferences.setVibration(this, false);
            }

        } else if (switchView == notificationBadgeSwitch) {

            // Before LOLLIPOP, badges are forced off whatever isChecked is, and a version dialog
            // is shown instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (isChecked) {
                    if (PermissionUtils
                            .isNotificationListenerEnabled(this, MusicNotificationService.class)) {

                        setNotificationBadgesEnabled(true);

                    } else {
                        notificationBadgeSwitch.setChecked(false);
                        PermissionUtils.Dialog
                                .createPermissionDialog(this, 401)
                                .show();
                    }

                } else {
                    setNotificationBadgesEnabled(false);
                }
            } else {
                PermissionUtils.Dialog
                        .createAndroidVersionDialog(this)
                        .show();

                setNotificationBadgesEnabled(false);
                notificationBadgeSwitch.setChecked(false);
            }
        }
    }
}

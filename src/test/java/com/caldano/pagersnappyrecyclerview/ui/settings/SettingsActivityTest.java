/*
 * Covers the settings screen row by row. Each test starts SettingsActivity, drains the main
 * looper, and clicks a row, a switch or a dialog item. It then checks the resulting started
 * intent, stored preference, local broadcast or shown dialog. BillingHelper's static test purchase
 * decides whether gated rows open PremiumActivity or their feature, and it is cleared after every
 * test. Later tests also point the banner feed at a local server, return gallery and crop results
 * to the activity, and blur an image file.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.network.ApiClient;
import com.belvonex.controlcenter.storage.CacheStore;
import com.caldano.homeadslibrary.view.HomeAdsBanner;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.tutorial.TutorialActivity;
import com.caldano.pagersnappyrecyclerview.Dummy;
import com.caldano.pagersnappyrecyclerview.HomeWallpaperShadow;
import com.caldano.pagersnappyrecyclerview.PremiumActivity;
import com.caldano.pagersnappyrecyclerview.securedapps.PinActivity;
import com.caldano.pagersnappyrecyclerview.securedapps.SecuredAppsActivity;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.PreloadedWallpapersActivity;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.caldano.pagersnappyrecyclerview.util.BlurHelper;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rm.rmswitch.RMSwitch;
import com.tenstudio.launcher.R;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import server.banner.BannerStandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The test purchase is static; clearing it keeps premium from carrying into the next test.
        BillingHelper.setTestPurchase(null);
    }

    private static void idle() {
        // Runs every message due on the main looper now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity start() {
        // Idling after setup lets startup work, such as the purchase check, finish before a test
        // reads the screen.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Registers a receiver on the app's LocalBroadcastManager that records each matching action in
     * arrival order. The returned list fills as broadcasts arrive, and the receiver stays for the
     * rest of the test; TestLauncherApp clears the manager's instance before the next test.
     */
    private List<String> localBroadcasts(String... actions) {
        final List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        return received;
    }

    private static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a null view this acts as a tap on the list row at position; the id is passed as the
        // position too.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    /**
     * Clicks an RMSwitch and idles, so work its listener posts, such as a dialog, has happened
     * before the checks.
     */
    private static void toggle(SettingsActivity activity, int switchId) {
        ((RMSwitch) activity.findViewById(switchId)).performClick();
        idle();
    }

    @Test
    public void setLauncherRowOpensTheHomeChooserThroughDummy() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.a_settings_set_launcher).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // Dummy's enabled state must be back at COMPONENT_ENABLED_STATE_DEFAULT once the HOME
        // chooser has been started.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, Dummy.class)));
    }

    @Test
    public void gatedRowsOpenPremiumUntilBought() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.a_settings_set_style).performClick();
        activity.findViewById(R.id.a_settings_set_pin_number).performClick();
        activity.findViewById(R.id.a_settings_set_secured_apps).performClick();
        activity.findViewById(R.id.a_settings_cc_select_apps).performClick();
        // Five gated actions in total: four rows and the premium apps switch.
        toggle(activity, R.id.a_settings_cc_premium_apps_switch);
        // Each of the five actions must have opened PremiumActivity, and the check after the loop
        // shows nothing else was started.
        for (int i = 0; i < 5; i++) {
            assertEquals(PremiumActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // For a user who has not paid, the switch reverts to off and its preference stays false.
        assertFalse(((RMSwitch) activity.findViewById(R.id.a_settings_cc_premium_apps_switch)).isChecked());
        assertFalse(com.belvonex.controlcenter.settings.AppPreferences.isShowPremiumApps(activity));
        assertFalse(com.belvonex.controlcenter.settings.AppPreferences.isPremiumUser(activity));
    }

    @Test
    public void purchaseFoundOnOpenUnlocksGatedRows() {
        // Set before start, so the purchase check run while the screen opens finds the product and
        // stores the user as premium.
        BillingHelper.setTestPurchase("premium");
        SettingsActivity activity = start();
        assertTrue(com.belvonex.controlcenter.settings.AppPreferences.isPremiumUser(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.a_settings_premium).getVisibility());

        activity.findViewById(R.id.a_settings_set_pin_number).performClick();
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("action.new.pin", pin.getAction());
        activity.findViewById(R.id.a_settings_set_secured_apps).performClick();
        assertEquals(SecuredAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.a_settings_set_style).performClick();
        // Item 1 of the style dialog stores launcher style 1 and flags the style as changed.
        chooseItem(1);
        assertEquals(1, AppPreferences.getLauncherStyle(activity));
        assertTrue(AppPreferences.isStyleChanged(activity));
    }

    @Test
    public void iconSizeSmallRestartsTheLauncher() {
        SettingsActivity activity = start();
        // Registered before the click so the restart broadcast is counted.
        List<String> received = localBroadcasts("MainActivity.KILL");
        activity.findViewById(R.id.a_settings_icons_size_button).performClick();
        // Item 1 of the size dialog is Small: it stores the small-icon flag, updates the label and
        // sends one MainActivity.KILL broadcast.
        chooseItem(1);
        assertTrue(AppPreferences.isIconSize(activity));
        assertEquals("Small", ((TextView) activity.findViewById(R.id.a_settings_icons_size_text)).getText().toString());
        assertEquals(1, received.size());
    }

    @Test
    public void controlCenterSwitchStartsAndStopsTheService() {
        // Overlay permission is granted, so the switch goes straight to starting the service.
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity activity = start();
        toggle(activity, R.id.a_settings_sliding_panel_switch);
        assertTrue(com.belvonex.controlcenter.settings.AppPreferences.isControlPanel(activity));
        assertEquals(SlideOutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second toggle turns the preference off and stops the same service.
        toggle(activity, R.id.a_settings_sliding_panel_switch);
        assertFalse(com.belvonex.controlcenter.settings.AppPreferences.isControlPanel(activity));
        assertEquals(SlideOutService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void controlCenterSwitchWithoutOverlayPermissionAsksForIt() {
        // Without the permission the switch reverts, the preference stays off and a dialog asking
        // for it is shown.
        ShadowSettings.setCanDrawOverlays(false);
        SettingsActivity activity = start();
        toggle(activity, R.id.a_settings_sliding_panel_switch);
        assertFalse(((RMSwitch) activity.findViewById(R.id.a_settings_sliding_panel_switch)).isChecked());
        assertFalse(com.belvonex.controlcenter.settings.AppPreferences.isControlPanel(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notificationPanelSwitchStoresAndBroadcasts() {
        ShadowSettings.setCanDrawOverlays(true);
        // Listing MusicNotificationService in enabled_notification_listeners makes the app appear
        // to hold notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicNotificationService.class).flattenToString());
        SettingsActivity activity = start();
        List<String> received = localBroadcasts("SlideOutService.BROADCAST_ACTION_TOGGLE_NOTIFICATION_BAR");
        // The starting value is read rather than assumed, so the test checks a flip in either
        // direction.
        boolean before = com.belvonex.controlcenter.settings.AppPreferences.isNotificationPanel(activity);
        toggle(activity, R.id.a_settings_cc_notifications_switch);
        assertEquals(!before, com.belvonex.controlcenter.settings.AppPreferences.isNotificationPanel(activity));
        // Exactly one toggle broadcast is expected for one flip.
        assertEquals(1, received.size());
    }

    @Test
    public void vibrationSwitchStoresTheSetting() {
        SettingsActivity activity = start();
        boolean before = com.belvonex.controlcenter.settings.AppPreferences.isVibration(activity);
        toggle(activity, R.id.a_settings_cc_vibrations);
        assertEquals(!before, com.belvonex.controlcenter.settings.AppPreferences.isVibration(activity));
    }

    @Test
    public void badgesNeedNotificationAccess() {
        SettingsActivity activity = start();
        // Without notification access the badge switch stores nothing and a dialog is shown; after
        // access is granted below, the same toggle turns badges on.
        toggle(activity, R.id.a_settings_notification_badge_switch);
        assertFalse(AppPreferences.hasNotificationBadges(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicNotificationService.class).flattenToString());
        toggle(activity, R.id.a_settings_notification_badge_switch);
        assertTrue(AppPreferences.hasNotificationBadges(activity));
    }

    @Test
    public void roundedCornersSwitchTurnsOnTheLaunchersCorners() {
        SettingsActivity activity = start();
        toggle(activity, R.id.a_settings_rounded_corners_switch);
        assertTrue(AppPreferences.isRoundedCorners(activity));
        // Turning corners on also marks the style as changed.
        assertTrue(AppPreferences.isStyleChanged(activity));
    }

    @Test
    public void controlCenterPositionTopRight() {
        SettingsActivity activity = start();
        List<String> received = localBroadcasts("SlideOutService.BROADCAST_ACTION_THUMB_GRAVITY");
        activity.findViewById(R.id.a_settings_cc_position).performClick();
        // Item 1 of the position dialog is top right: it sets the gravity-top flag, updates the
        // indicator text and sends one gravity broadcast.
        chooseItem(1);
        assertTrue(com.belvonex.controlcenter.settings.AppPreferences.isGravityTop(activity));
        assertEquals("Top right corner",
                ((TextView) activity.findViewById(R.id.a_settings_cc_position_indicator)).getText().toString());
        assertEquals(1, received.size());
    }

    @Test
    public void configureControlCenterOpensTheTutorial() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.a_settings_configure_control_center_button).performClick();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateRowOpensTheStorePageAndBackNoLongerAsks() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.rate_app).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The rate row opens the app's own store page and records the app as rated.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertTrue(AppPreferences.isAppRated(activity));

        // Once the app is rated, back only finishes the activity and starts nothing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backBeforeRatingOpensRateActivity() {
        SettingsActivity activity = start();
        // Before rating, back starts RateActivity while the settings screen finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The recorded intent is used to build RateActivity; its rate button opens the store page,
        // records the rating and finishes.
        RateActivity rateActivity = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
        rateActivity.findViewById(R.id.rate_dialog_button_rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(rateActivity).getNextStartedActivity().getData());
        assertTrue(AppPreferences.isAppRated(rateActivity));
        assertTrue(rateActivity.isFinishing());
    }

    @Test
    public void storeLinksWithoutAStoreDoNotCrash() {
        // checkActivities(true) makes starting an intent with no matching activity throw, as on a
        // device without a store. Each store link below is then used to show that none of them
        // crashes.
        shadowOf(app).checkActivities(true);
        // Loading the remote config defaults gives the promo row content so it can be clicked.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        SettingsActivity activity = start();
        activity.findViewById(R.id.preference_feature_1).performClick();
        activity.findViewById(R.id.rate_app).performClick();
        activity.showRateDialog();
        // Even when the store link cannot open, the dialog's rate button closes the dialog and
        // records the rating.
        activity.rateDialog.findViewById(R.id.rate_dialog_button_rate).performClick();
        assertFalse(activity.rateDialog.isShowing());
        assertTrue(AppPreferences.isAppRated(activity));
        // RateActivity built without an intent still finishes after its rate button.
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.rate_dialog_button_rate).performClick();
        assertTrue(rate.isFinishing());
    }

    @Test
    public void wallpaperRowOffersPreloadedAndGallery() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.a_settings_set_wallpaper).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // The dialog's list is measured and laid out by hand so its child views exist to click;
        // item 0 leads to preloaded wallpapers and item 1 to the gallery.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.getChildAt(0).performClick();
        idle();
        Intent preloaded = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreloadedWallpapersActivity.class.getName(), preloaded.getComponent().getClassName());

        // The row is clicked again and the newest dialog fetched, so the second choice is made on
        // a freshly shown list.
        activity.findViewById(R.id.a_settings_set_wallpaper).performClick();
        idle();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        list = dialog.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.getChildAt(1).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The gallery choice asks for an image from external media.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void otherAppsPromoFromRemoteConfigOpensTheStorePage() {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        SettingsActivity activity = start();
        // With the defaults loaded, the promo section is shown with its first feature and the
        // second hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otherappp_layout).getVisibility());
        TextView promo = activity.findViewById(R.id.preference_feature_1);
        assertEquals("iOS Dialer", promo.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.preference_feature_2).getVisibility());
        promo.performClick();
        // The promo opens the store page of the package named in the remote config defaults.
        assertEquals(Uri.parse("market://details?id=com.example.dialer"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Starts a new settings screen and waits, in 20 ms steps up to 100 times (about two seconds),
     * for its banner to become visible; the banner is returned even if it is still hidden.
     */
    private HomeAdsBanner shownBanner() throws InterruptedException {
        HomeAdsBanner banner = start().findViewById(R.id.home_ad_settings_banner);
        for (int i = 0; i < 100 && banner.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        return banner;
    }

    @Test
    public void bannerShowsTheFeedUntilPremium() throws Exception {
        BannerStandInServer server = new BannerStandInServer();
        // ApiClient's base URL and cached instance are both static. The real URL is saved here and
        // restored in finally, and the instance is nulled through reflection so the next client is
        // built on the new URL.
        String realUrl = ApiClient.baseUrl;
        java.lang.reflect.Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try {
            ApiClient.baseUrl = server.baseUrl();
            // Clearing the cached instance makes ApiClient rebuild itself from the new baseUrl.
            instance.set(null, null);
            SettingsActivity activity = start();
            HomeAdsBanner banner = activity.findViewById(R.id.home_ad_settings_banner);
            for (int i = 0; i < 100 && banner.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(View.VISIBLE, banner.getVisibility());
            // One feed request on the first open; clicking the banner then opens the server's link
            // and records one impression.
            assertEquals(1, server.feedRequests);
            banner.performClick();
            assertEquals(Uri.parse(server.link), shadowOf(app).getNextStartedActivity().getData());
            assertEquals(1, CacheStore.getImpressionNumber(app));

            // expired cache: an error answer shows the cached banner, a changed feed starts at its first banner
            CacheStore.setUpdateTime(app, 0);
            // Pointing under gone/ gives the error answer, so the cached banner is shown again and
            // its impression count rises to 2.
            ApiClient.baseUrl = server.baseUrl() + "gone/";
            instance.set(null, null);
            assertEquals(View.VISIBLE, shownBanner().getVisibility());
            assertEquals(2, CacheStore.getImpressionNumber(app));
            ApiClient.baseUrl = server.baseUrl();
            instance.set(null, null);
            // Changing the link changes the feed, so the next screen starts at its first banner
            // and the impression count falls back to 1.
            server.link = "market://details?id=com.example.contacts";
            shownBanner().performClick();
            assertEquals(Uri.parse(server.link), shadowOf(app).getNextStartedActivity().getData());
            assertEquals(1, CacheStore.getImpressionNumber(app));

            BillingHelper.setTestPurchase("premium");
            // The second of two starts is the screen checked: with premium bought, both the banner
            // container and the banner must be GONE.
            start();
            SettingsActivity paid = start();
            assertEquals(View.GONE, paid.findViewById(R.id.homeAdsBannerContainer).getVisibility());
            assertEquals(View.GONE, paid.findViewById(R.id.home_ad_settings_banner).getVisibility());
        } finally {
            // Runs even when an assertion fails, stopping the server and restoring the static URL
            // and client for later tests.
            server.stop();
            ApiClient.baseUrl = realUrl;
            instance.set(null, null);
        }
    }

    @Test
    public void galleryPictureIsCroppedToTheScreenAndBecomesTheWallpaper() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        // Writes a 600 by 800 PNG to hand back as the picked gallery image.
        writePng(picked, 600, 800);
        SettingsActivity activity = start();
        activity.pickWallpaperFromGallery();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding the pick result back makes the activity start the crop screen for a result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The crop ratio X over Y must equal screen width over height within 0.05, so the crop
        // fills the screen.
        assertEquals((float) screen.widthPixels / screen.heightPixels,
                crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 0.05f);
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop output is written at 320 by 470, so the wallpaper's width later shows which
        // image was used.
        writePng(new File(cropped.getPath()), 320, 470);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        idle();

        // The wallpaper set through WallpaperManager lands in HomeWallpaperShadow.current; a width
        // of 320 proves the cropped file, not the 600-wide pick, was applied.
        assertNotNull(HomeWallpaperShadow.current);
        assertEquals(320, HomeWallpaperShadow.current.getWidth());
        // Setting the wallpaper also brings up the rate dialog, which its later button closes.
        assertTrue(activity.rateDialog.isShowing());
        activity.rateDialog.findViewById(R.id.rate_dialog_button_later).performClick();
        assertFalse(activity.rateDialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedWallpaperIsStoredBlurred() throws Exception {
        File picked = new File(app.getCacheDir(), "half.png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Paints the left 32 of 64 columns and leaves the rest at the image's initial black, so
        // the blur has two halves to mix.
        image.getGraphics().fillRect(0, 0, 32, 64);
        picked.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "png", picked);
        // Running AsyncTasks inline makes startBlur finish before the output file is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BlurHelper.startBlur(app, Uri.fromFile(picked).toString());
        android.graphics.Bitmap blurred = android.graphics.BitmapFactory.decodeFile(
                new File(android.os.Environment.getExternalStorageDirectory(), "ioslock/blurred.jpg").getPath());
        // 16 pixels wide: the 64-pixel source is stored at a quarter of its width.
        assertEquals(16, blurred.getWidth());
        // The top-left pixel, in the painted half, must have a red value under 200 after blurring.
        assertTrue(android.graphics.Color.red(blurred.getPixel(0, 0)) < 200);
    }

    /**
     * Writes a blank RGB PNG of the given size, creating parent folders first so paths under the
     * cache or crop output exist.
     */
    private static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
    }
}

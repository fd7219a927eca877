package com.belvonex.controlcenter.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.belvonex.controlcenter.otherapps.AppEntry;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.views.RotationAwareImageView;
import com.belvonex.controlcenter.views.ToolbarStateView;
import com.caldano.pagersnappyrecyclerview.HomeWallpaperShadow;
import com.caldano.pagersnappyrecyclerview.PremiumActivity;
import com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.belvonex.controlcenter.service.ControlCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics draw real pixels, which the blur, thumb alpha and toggle colour checks read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideOutContentViewTest {

    @Before
    public void setUp() {
        grantAndEnable();
    }

    @Test
    public void freeUserGetsTheAdPlaceWhichStaysHiddenWithoutFill() {
        SlideOutService service = startService();
        // The first opening is closed again, so the checks below run on the second opening.
        openPanel(service).close();
        idle();
        SlideOutContentView panel = openPanel(service);
        assertEquals(1, AppPreferences.getAdsCount(service));
        // Both ad containers exist but stay GONE, as no ad is filled in a test.
        assertEquals(View.GONE, panel.findViewById(R.id.expandableLayout).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.place_ad).getVisibility());
        // The free layout has no premium buttons at all, not hidden ones.
        assertNull(panel.findViewById(R.id.premiumButton1));
        assertTrue(panel.isAttachedToWindow());
    }

    @Test
    public void premiumUserGetsTheFourChosenAppShortcuts() throws Exception {
        // A purchase on the billing stand-in, granted when settings checks the inventory; apps picked as in SelectAppsActivity.
        BillingHelper.setTestPurchase("premium");
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // Cleared right after, so only that settings screen's inventory check grants the purchase.
        BillingHelper.setTestPurchase(null);
        AppPreferences.setShowPremiumApps(app(), true);
        List<AppEntry> apps = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            // Each app gets a launcher activity, so its button has something to start.
            apps.add(new AppEntry("App " + i, install("com.example.app" + i)));
        }
        AppPreferences.setSelectedApps(app(), apps);

        SlideOutContentView panel = openPanel(startService());
        // The premium layout carries no ad container.
        assertNull(panel.findViewById(R.id.expandableLayout));
        for (int id : new int[]{R.id.premiumButton1, R.id.premiumButton2, R.id.premiumButton3, R.id.premiumButton4}) {
            ImageView button = panel.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotNull(button.getDrawable());
        }
        png(panel, "control-center-premium");

        panel.findViewById(R.id.premiumButton2).performClick();
        // Only the clicked app's launcher activity is started.
        assertEquals("com.example.app2", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        idle();
        assertFalse(panel.isAttachedToWindow());
        // Nothing else was started.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // an app that lost its launcher activity is not started, and the panel does not crash
        shadowOf(app().getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app3"), "com.example.app3");
        // Reopens on the same service; app3's button is still there but its launch intent no
        // longer resolves.
        openPanel(panel.getService()).findViewById(R.id.premiumButton3).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void buyingPremiumTurnsTheRunningPanelPremium() {
        SlideOutService service = startService();
        SlideOutContentView panel = openPanel(service);
        panel.close();
        idle();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        // No test purchase is armed, so this click buys nothing and the panel stays free.
        premium.findViewById(R.id.buy_premium).performClick();
        idle();
        // The service keeps one panel instance across openings.
        assertSame(panel, openPanel(service));
        assertNull(panel.findViewById(R.id.premiumButton1));
        panel.close();
        idle();

        BillingHelper.setTestPurchase("premium");
        premium.findViewById(R.id.buy_premium).performClick();
        idle();
        BillingHelper.setTestPurchase(null);
        // The same instance switches to the premium layout without a restart.
        assertSame(panel, openPanel(service));
        assertNotNull(panel.findViewById(R.id.premiumButton1));
        assertNull(panel.findViewById(R.id.expandableLayout));
    }

    @Test
    public void aDestroyedServicesPanelNoLongerFollowsTheAppPicks() {
        // Built directly and destroyed before the service under test starts, so two panels exist
        // in this test.
        ServiceController<SlideOutService> first = Robolectric.buildService(SlideOutService.class).create().startCommand(0, 1);
        idle();
        SlideOutContentView old = openPanel(first.get());
        old.close();
        first.destroy();
        idle();

        BillingHelper.setTestPurchase("premium");
        Robolectric.buildActivity(SettingsActivity.class).setup();
        BillingHelper.setTestPurchase(null);
        SlideOutContentView panel = openPanel(startService());
        assertNotSame(old, panel);
        AppPreferences.setShowPremiumApps(app(), true);
        List<AppEntry> apps = new ArrayList<>();
        apps.add(new AppEntry("App 1", install("com.example.app1")));
        AppPreferences.setSelectedApps(app(), apps);
        // the old free panel, still receiving, would look for premium buttons it doesn't have and throw
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("SlideOutService.BROADCAST_ACTION_PREMIUM_APPS"));
        // LocalBroadcastManager delivers on the main looper, so the receivers run only here.
        idle();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.premiumButton1).getVisibility());
    }

    @Test
    public void panelShowsTheWallpaperBlurred() {
        // Stripes 16 px wide: x 0 to 15 black, 16 to 31 white, and so on.
        Bitmap sharp = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < sharp.getWidth(); x++) {
            for (int y = 0; y < sharp.getHeight(); y++) {
                sharp.setPixel(x, y, (x / 16) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        HomeWallpaperShadow.current = sharp;
        SlideOutContentView panel = openPanel(startService());
        ImageView wallpaper = (ImageView) panel.getChildAt(0);
        assertTrue(wallpaper instanceof RotationAwareImageView);
        Bitmap shown = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
        // Blurring keeps the wallpaper's width.
        assertEquals(sharp.getWidth(), shown.getWidth());
        // The sharp wallpaper is only black and white; blurred, its stripes melt into greys.
        for (int x = 0; x < shown.getWidth(); x += 5) {
            // Every fifth column of the middle row is checked; black and white have equal
            // channels, so red gives the grey level, and 40 to 215 rules out anything still near
            // pure black or white.
            int grey = Color.red(shown.getPixel(x, shown.getHeight() / 2));
            assertTrue("pixel " + x + " = " + grey, grey > 40 && grey < 215);
        }
    }

    @Test
    public void dragThumbFadesInWhileThePanelSlides() {
        SlideOutContentView panel = openPanel(startService());
        String alphas = "";
        for (float progress : new float[]{0.5f, 0.7f}) {
            // The highest alpha anywhere on the thumb: 0 at progress 0.5, 127 at 0.7.
            panel.onSlideProgress(0, progress);
            Bitmap thumb = Bitmap.createBitmap(panel.dragThumb.getWidth(), panel.dragThumb.getHeight(), Bitmap.Config.ARGB_8888);
            panel.dragThumb.draw(new Canvas(thumb));
            int alpha = 0;
            for (int x = 0; x < thumb.getWidth(); x++) {
                for (int y = 0; y < thumb.getHeight(); y++) {
                    alpha = Math.max(alpha, Color.alpha(thumb.getPixel(x, y)));
                }
            }
            // Each value is followed by a space, hence the trailing space in the expected string.
            alphas += alpha + " ";
        }
        assertEquals("0 127 ", alphas);
    }

    @Test
    public void aSecondFingerAloneDoesNotStartADrag() {
        SlideOutContentView panel = openPanel(startService());
        // First finger down at y 100, a second at y 400, which then moves 2 px; none of these may
        // be intercepted.
        assertFalse(panel.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
        // Pointer index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT.
        assertFalse(panel.onInterceptTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400)));
        assertFalse(panel.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 402)));
    }

    @Test
    public void aScreenshotBackgroundTurnsWithTheDisplay() {
        SlideOutContentView panel = openPanel(startService());
        ImageView wallpaper = (ImageView) panel.getChildAt(0);
        // A portrait-sized screenshot; then the display turns 90 degrees and the view is measured
        // landscape, 480 x 320.
        panel.onScreenshotTaken(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        shadowOf(wallpaper.getDisplay()).setRotation(Surface.ROTATION_90);
        wallpaper.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        float[] values = new float[9];
        wallpaper.getImageMatrix().getValues(values);
        // A 90-degree turn puts non-zero skew terms in the image matrix; a matrix that only scales
        // or translates has 0 there.
        assertNotEquals(0f, values[Matrix.MSKEW_X], 0.01f);
    }

    @Test
    public void aPaddedToggleDrawsItsStateCircleInsideThePadding() {
        ToolbarStateView wifi = openPanel(startService()).findViewById(R.id.control_round_wifi);
        // 20 px of padding on the left and top only.
        wifi.setPadding(20, 20, 0, 0);
        wifi.setImageDrawable(null); // the circle alone, without the Wi-Fi icon over its centre
        wifi.setState(true);
        idle();
        Bitmap drawn = Bitmap.createBitmap(wifi.getWidth(), wifi.getHeight(), Bitmap.Config.ARGB_8888);
        wifi.draw(new Canvas(drawn));
        // the circle fills the padded area: its centre, not the view's top-left corner
        int centre = 20 + (wifi.getWidth() - 20) / 2;
        // One coordinate serves both axes, which assumes the toggle is square; a 100 px toggle has
        // its centre at 20 + 40 = 60.
        assertEquals(0xFF2196F3, drawn.getPixel(centre, centre));
    }

    /**
     * One pointer per y value, with ids 0, 1, ... in order; every pointer sits at x 100 and all
     * times are 0.
     */
    private static MotionEvent touch(int action, float... ys) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100;
            coords[i].y = ys[i];
        }
        return MotionEvent.obtain(0, 0, action, ys.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The shadow applies to this test only.
     */
    @Test
    @Config(shadows = NotificationViewTest.UnreadableWallpaper.class)
    public void panelOpensWhenTheWallpaperCannotBeRead() {
        assertTrue(openPanel(startService()).isAttachedToWindow());
    }

    /**
     * Registers the package and icon, plus a launcher activity, packageName + ".Main", for
     * MAIN/LAUNCHER intents limited to the package so starting the app resolves. Returns the
     * package name for inline use.
     */
    private static String install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.rgb(255, 149, 0)));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
        return packageName;
    }
}

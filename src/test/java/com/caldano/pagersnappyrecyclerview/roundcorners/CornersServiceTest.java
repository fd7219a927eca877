/*
 * Tests the rounded-corners overlay service against Robolectric's window manager. overlays() lists
 * the views added through the window manager shadow, and idle() runs two seconds of main-looper
 * time. The service is started, toggled off and on with a local broadcast, and started again after
 * an overlay was refused. It is also told to change its window layer through a preference plus a
 * broadcast.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.caldano.pagersnappyrecyclerview.roundcorners.views.CornerImageView;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CornersServiceTest {

    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Shadow.extract returns the shadow behind the app's window manager, whose getViews holds
        // every view currently added.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    private static void idle() {
        // Advances the clock two seconds, so messages posted with delays up to that long also run,
        // not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void fourCornersShowAndToggleByBroadcast() {
        // startCommand(0, 1): no flags, start id 1.
        Robolectric.buildService(CornersService.class).create().startCommand(0, 1);
        idle();
        // All four corners live in a single overlay window.
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        int[] ids = {R.id.corner_top_left, R.id.corner_top_right, R.id.corner_bottom_left, R.id.corner_bottom_right};
        for (int id : ids) {
            CornerImageView corner = overlay.findViewById(id);
            assertEquals(View.VISIBLE, corner.getVisibility());
            assertEquals(1f, corner.getScaleX(), 0.01f);
        }

        // The toggle goes through LocalBroadcastManager, so only receivers registered there see
        // it; the same action removes the overlay and later adds it back.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("com.veara.roundcorners.GlobalBroadcastReceiver.BROADCAST_ACTION_TOGGLE_CORNERS"));
        idle();
        assertTrue(overlays().isEmpty());

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("com.veara.roundcorners.GlobalBroadcastReceiver.BROADCAST_ACTION_TOGGLE_CORNERS"));
        idle();
        assertEquals(1, overlays().size());
    }

    /** A window manager that refuses overlay windows until the permission is granted. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class NoOverlayPermissionWindowManager extends ShadowWindowManagerImpl {
        /**
         * Static and so shared across tests; the test using this shadow sets it before starting
         * the service.
         */
        static boolean granted;

        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (!granted) {
                // Throws the exception type raised when a window cannot be added, so the service's
                // handling of that failure runs.
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            // Once granted, the normal shadow records the view, so overlays() sees it.
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = NoOverlayPermissionWindowManager.class)
    public void startingAgainAfterThePermissionIsGrantedShowsTheCorners() {
        NoOverlayPermissionWindowManager.granted = false;
        // The controller is kept so a second start command reaches the same service instance.
        ServiceController<CornersService> service = Robolectric.buildService(CornersService.class).create().startCommand(0, 1);
        idle();
        assertTrue(overlays().isEmpty());

        NoOverlayPermissionWindowManager.granted = true;
        // Start id 2: a new start on the live service must try again to add the overlay now that
        // it is allowed.
        service.startCommand(0, 2);
        idle();
        assertEquals(1, overlays().size());
    }

    @Test
    public void aboveStatusBarPreferenceSetsTheOverlayLayer() {
        Robolectric.buildService(CornersService.class).create().startCommand(0, 1);
        idle();
        Context context = RuntimeEnvironment.getApplication();
        // apply() stores the preference before the broadcast goes out; the broadcast action is the
        // same string as the preference key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("KEY_PREF_CORNERS_ABOVE_STATUS", false).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("KEY_PREF_CORNERS_ABOVE_STATUS"));
        idle();
        // With the preference false, the overlay window must use TYPE_SYSTEM_ALERT.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).type);
    }
}

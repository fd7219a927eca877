/*
 * Runs the slide-out service under Robolectric with native graphics and checks how its overlay
 * windows respond to outside inputs: local broadcasts, the settings screen's handle switch,
 * repeated start commands, preferences for the panel, vibration and the notification bar, and a
 * missing overlay permission. Each test starts from grantAndEnable in setUp and then calls
 * startService. After every broadcast or click it calls idle, so posted work runs before window
 * lists or layout params are read. A null from window(service, type) is read as that overlay being
 * gone. The last test also passes the open panel to the png helper under a name.
 */
package com.belvonex.controlcenter.service;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvonex.controlcenter.settings.AppPreferences;
import com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity;
import com.rm.rmswitch.RMSwitch;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.belvonex.controlcenter.service.ControlCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideOutServiceTest {

    @Before
    public void setUp() {
        // This runs before every test, so each one starts with the grants in place. The
        // overlay-permission test overrides one of them afterwards.
        grantAndEnable();
    }

    @Test
    public void serviceAddsTheHandleWindowAndFollowsItsBroadcasts() {
        SlideOutService service = startService();
        SlideOutView handle = window(service, SlideOutView.class);
        assertNotNull(handle);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();
        // Before the gravity broadcast the handle sits below the top edge (y above zero), so the
        // later y of 0 is a visible change.
        assertTrue(params.y > 0);

        // The position setting moves the handle to the top right.
        AppPreferences.setGravityTop(service, true);
        // The preference is written before the broadcast, so the service sees the new value when
        // it reacts.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("SlideOutService.BROADCAST_ACTION_THUMB_GRAVITY"));
        idle();
        assertEquals(0, params.y);
        // Masking with Gravity.END tests only the end bits, so the check still passes when
        // vertical gravity flags are combined into the same field.
        assertEquals(Gravity.END, params.gravity & Gravity.END);

        // A permission screen hides the overlays until it ends.
        new ServiceActionReceiver(service).onReceive(service, new Intent("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION"));
        idle();
        assertNull(window(service, SlideOutView.class));
        new ServiceActionReceiver(service).onReceive(service, new Intent("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_END"));
        idle();
        // The handle returns after the end action, so the hide is temporary and not a stop of the
        // service.
        assertNotNull(window(service, SlideOutView.class));
    }

    @Test
    public void handleSwitchInSettingsShowsAndHidesTheRunningHandle() {
        SlideOutService service = startService();
        // With default preferences the thumb starts INVISIBLE; the settings switch is the only
        // thing this test changes.
        View thumb = window(service, SlideOutView.class).findViewById(R.id.viewThumb);
        assertEquals(View.INVISIBLE, thumb.getVisibility());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.a_settings_cc_thumb_switch).performClick();
        idle();
        assertEquals(View.VISIBLE, thumb.getVisibility());

        // A fresh settings activity reads its switch state from stored preferences, so isChecked
        // being true shows that the first click was saved.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RMSwitch thumbSwitch = settings.findViewById(R.id.a_settings_cc_thumb_switch);
        assertTrue(thumbSwitch.isChecked());
        thumbSwitch.performClick();
        idle();
        assertEquals(View.INVISIBLE, thumb.getVisibility());
    }

    @Test
    public void toggleBroadcastAddsAndRemovesTheShadeHandle() {
        SlideOutService service = startService();
        // With the notification panel preference at its default, no drag handle window is added.
        assertNull(window(service, DragHandleView.class));
        AppPreferences.setNotificationPanel(service, true);
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("SlideOutService.BROADCAST_ACTION_TOGGLE_NOTIFICATION_BAR"));
        idle();
        assertNotNull(window(service, DragHandleView.class));
        AppPreferences.setNotificationPanel(service, false);
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("SlideOutService.BROADCAST_ACTION_TOGGLE_NOTIFICATION_BAR"));
        idle();
        assertNull(window(service, DragHandleView.class));
    }

    @Test
    public void startingTheServiceAgainKeepsOneHandle() {
        SlideOutService service = startService();
        // onStartCommand is called a second time directly, as a repeated start would. The count
        // over all windows must still be one SlideOutView.
        service.onStartCommand(new Intent(service, SlideOutService.class), 0, 2);
        idle();
        int handles = 0;
        // The loop counts every SlideOutView among the windows; a single lookup would not reveal a
        // duplicate.
        for (android.view.View view : windows(service)) {
            handles += view instanceof SlideOutView ? 1 : 0;
        }
        assertEquals(1, handles);
    }

    @Test
    public void startingTheServiceAgainWithThePanelSwitchedOffRemovesItsHandle() {
        SlideOutService service = startService();
        // The control panel preference is switched off before the restart, so the second
        // onStartCommand must act on the new value and drop the existing handle.
        AppPreferences.setControlPanel(service, false);
        service.onStartCommand(new Intent(service, SlideOutService.class), 0, 2);
        idle();
        assertNull(window(service, SlideOutView.class));
    }

    @Test
    public void noVibrationWhenTheSettingIsOff() {
        // The preference is set on the application context before startService, so it is already
        // off when the service starts.
        AppPreferences.setVibration(app(), false);
        SlideOutService service = startService();
        openPanel(service);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // Zero milliseconds means no vibration reached the shadow while the panel opened, against
        // 50 ms in the swipe test.
        assertEquals(0L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void withoutOverlayPermissionTheServiceStopsWithoutWindows() {
        // This overrides the overlay permission granted in setUp. The service must then stop
        // itself and add no windows.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        SlideOutService service = startService();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windows(service).isEmpty());
    }

    @Test
    public void swipeUpOpensThePanelAndBackClosesIt() throws Exception {
        SlideOutService service = startService();
        SlideOutContentView panel = openPanel(service);
        assertNotNull(panel);
        // A translationY within 1 px of 0 means the content container has reached its open
        // position.
        assertEquals(0f, panel.findViewById(com.tenstudio.launcher.R.id.layContentContainer).getTranslationY(), 1f);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // With the vibration setting as setUp leaves it, opening the panel gives one 50 ms
        // vibration.
        assertEquals(50L, shadowOf(vibrator).getMilliseconds());
        png(panel, "control-center-free");

        // Only the back key's ACTION_UP is dispatched, with no matching down event, and that alone
        // closes the panel; it is detached after idle.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(panel.isAttachedToWindow());
    }
}

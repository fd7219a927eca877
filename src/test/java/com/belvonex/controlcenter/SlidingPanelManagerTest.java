/*
 * Drives the control center's slide-out panel through its tiles as a user would, and checks the
 * device setting each tile changes or the activity it launches. Setup grants permissions,
 * registers camera "0", grants notification-policy access, starts the service and swipes the panel
 * open. The shortcut checks share that one panel and swipe it open again whenever a tap has closed
 * it.
 */
package com.belvonex.controlcenter;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.belvonex.controlcenter.service.SlideOutContentView;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import static com.belvonex.controlcenter.service.ControlCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelManagerTest {

    private SlideOutContentView panel;

    @Before
    public void setUp() {
        grantAndEnable();
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0", the id the torch assertions below read back.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Android only lets an app change the interruption filter with notification-policy access,
        // so access is granted before the do-not-disturb tile is tapped.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        panel = openPanel(startService());
    }

    @Test
    public void flashlightRotationAndDoNotDisturbTilesSwitchTheirSetting() throws Exception {
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        panel.findViewById(R.id.control_flashlight).performClick();
        // The torch is checked after each of two taps, on and then off, so the tile has to switch
        // both ways and not only turn the torch on.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        panel.findViewById(R.id.control_flashlight).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // Reads auto-rotate with 0 as the default, so 1 - rotation is the expected value whatever
        // the starting state: 0 becomes 1 and 1 becomes 0. The read after the tap has no default
        // and throws SettingNotFoundException if the setting was never written, one reason the
        // method declares throws Exception.
        int rotation = Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        panel.findViewById(R.id.control_rotate).performClick();
        assertEquals(1 - rotation, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first tap has to give INTERRUPTION_FILTER_NONE and the second
        // INTERRUPTION_FILTER_ALL, so the tile switches between exactly those two filters.
        panel.findViewById(R.id.control_disturb).performClick();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        panel.findViewById(R.id.control_disturb).performClick();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void shortcutTilesStartTheirAppAndCloseThePanel() {
        // Registers an activity for ACTION_MAIN with the calculator category, so an intent with
        // that category resolves to a package and class here.
        Intent calculator = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.calculator";
        info.activityInfo.name = "Calculator";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(calculator, info);

        assertShortcut(R.id.control_calculator, Intent.ACTION_MAIN);
        assertShortcut(R.id.control_stopwatch, AlarmClock.ACTION_SET_TIMER);
        assertShortcut(R.id.control_camera, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        assertShortcut(R.id.control_calendar, Intent.ACTION_VIEW);
        assertShortcut(R.id.control_settings, Settings.ACTION_SETTINGS);
        assertShortcut(R.id.control_navigation, Intent.ACTION_VIEW);
        assertShortcut(R.id.control_alarm, AlarmClock.ACTION_SET_ALARM);
        // The settings button's intent is kept to check that it names the launcher's own
        // SettingsActivity as an explicit component.
        Intent appSettings = assertShortcut(R.id.settings_button, Intent.ACTION_MAIN);
        assertEquals(new ComponentName("com.tenstudio.launcher",
                "com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity"), appSettings.getComponent());
    }

    /**
     * Taps the view with the given id, asserts that the next started activity has the expected
     * action, runs the main looper, then asserts the panel has left the window. It returns the
     * started intent so callers can check more. Each shortcut closes the panel, so every call
     * after the first begins by swiping it open again from the same service.
     */
    private Intent assertShortcut(int id, String action) {
        if (!panel.isAttachedToWindow()) {
            panel = openPanel(panel.getService());
        }
        panel.findViewById(id).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // idle() runs 30 passes of 100 ms of main-looper time before the attachment check, so a
        // close that is posted or delayed has finished by then.
        idle();
        assertFalse(panel.isAttachedToWindow());
        return started;
    }
}

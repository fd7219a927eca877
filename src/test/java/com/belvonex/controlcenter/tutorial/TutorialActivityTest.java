/*
 * Robolectric tests for the tutorial activity, which shows one pager page for each setup step
 * still outstanding, plus a finishing page. Each test first sets the system state through shadows:
 * the write-settings app op, the enabled notification listeners setting and the camera permission.
 * It then builds the activity and checks the page count, the screen each step button opens, and
 * whether the activity finishes or marks the app as configured.
 */
package com.belvonex.controlcenter.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the WRITE_SETTINGS app op for this app's uid and package through the AppOpsManager
     * shadow; the tests use MODE_ERRORED for a step not yet granted and MODE_ALLOWED for a granted
     * one.
     */
    private void setWriteSettings(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private void enableNotificationListener() {
        // Makes this app's MusicNotificationService component the only entry of the secure setting
        // that lists enabled notification listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicNotificationService.class).flattenToString());
    }

    /**
     * The pager also keeps neighbouring pages as children, so the page on screen is found by its
     * step label, "Step " plus the current item plus one (item 1 gives "Step 2"). That page's
     * button is clicked, and if no child matches, the test fails.
     */
    private void clickStepButton(TutorialActivity activity) {
        ViewPager pager = activity.findViewById(R.id.a_tutorial_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.stepNumber)).getText().toString()
                    .equals("Step " + (pager.getCurrentItem() + 1))) {
                pager.getChildAt(i).findViewById(R.id.button).performClick();
                return;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void showsAllMissingStepsAndEachButtonOpensItsSystemScreen() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.a_tutorial_view_pager);
        // write settings, notification access, camera, finish
        assertEquals(4, pager.getAdapter().getCount());

        clickStepButton(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());

        // the user grants it and comes back: the tutorial moves on to the notification step
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        // Receiving the result lets the activity check the step again, and running the looper for
        // a second lets any posted page change happen before the current item is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        clickStepButton(activity);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // The camera page is reached by setting the item directly, because notification access is
        // never granted in this test.
        pager.setCurrentItem(2, false);
        clickStepButton(activity);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
    }

    @Test
    public void showsOnlyTheMissingStepAndFinishingMarksConfigured() {
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.a_tutorial_view_pager);
        // With write settings and camera already granted, only notification access and the
        // finishing page remain, hence a count of 2.
        assertEquals(2, pager.getAdapter().getCount());
        TextView title = pager.getChildAt(0).findViewById(R.id.title);
        assertEquals("Access Notifications", title.getText().toString());

        pager.setCurrentItem(1, false);
        clickStepButton(activity);
        assertTrue(activity.isFinishing());
        // The configured flag is read under the AppPreferences class name plus
        // ".preferences_key.configured" and defaults to false if it was never written.
        assertTrue(AppPreferences.getBoolean(app, AppPreferences.class.getName() + ".preferences_key.configured", false));
    }

    @Test
    public void closesAtOnceWhenNothingIsMissing() {
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        enableNotificationListener();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}

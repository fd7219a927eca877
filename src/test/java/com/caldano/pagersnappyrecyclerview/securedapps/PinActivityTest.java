/*
 * Tests the PIN screen in its two modes. With the action action.new.pin it asks for a code and a
 * matching confirmation before storing it. With an AppData under extra.app.data it checks the
 * stored PIN and launches that app. type() taps digit buttons, then runs 600 ms of main-looper
 * time so handling posted after the fourth digit happens before the assertions.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    /**
     * Indexed by digit value, so DIGITS[3] is the button for 3.
     */
    private static final int[] DIGITS = {R.id.btnPin0, R.id.btnPin1, R.id.btnPin2, R.id.btnPin3, R.id.btnPin4,
            R.id.btnPin5, R.id.btnPin6, R.id.btnPin7, R.id.btnPin8, R.id.btnPin9};

    private static PinActivity start(Intent intent) {
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' turns a digit character into its index, e.g. '7' into 7; pin must hold only
            // the characters 0 to 9.
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        // 600 ms also covers work posted with a delay after the last tap, not just messages due at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtPinInfo)).getText().toString();
    }

    @Test
    public void newPinIsStoredAfterConfirmation() {
        PinActivity activity = start(new Intent("action.new.pin"));
        // The prompts are compared as literal text, so changing the screen's wording breaks these
        // checks.
        assertEquals("Set new code:", info(activity));
        type(activity, "2580");
        assertEquals("Confirm code:", info(activity));
        type(activity, "2580");
        assertEquals("2580", AppPreferences.getPinNumber(activity));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void confirmationMismatchKeepsTheOldPinUntilConfirmedRight() {
        AppPreferences.setPinNumber(RuntimeEnvironment.getApplication(), "1111");
        PinActivity activity = start(new Intent("action.new.pin"));
        type(activity, "1234");
        // A different confirmation stores nothing: the old 1111 stays and the screen remains on
        // the confirm step.
        type(activity, "5678");
        assertEquals("1111", AppPreferences.getPinNumber(activity));
        assertFalse(activity.isFinishing());
        assertEquals("Confirm code:", info(activity));
        // Entering the first code again now matches, so 1234 replaces 1111 and the screen
        // finishes.
        type(activity, "1234");
        assertEquals("1234", AppPreferences.getPinNumber(activity));
        assertTrue(activity.isFinishing());
    }

    /** The pin screen in front of a locked mail app, with the pin 4321. */
    private PinActivity startLockedMail() {
        AppPreferences.setPinNumber(RuntimeEnvironment.getApplication(), "4321");
        AppData mail = new AppData(1, "com.example.mail", "Mail", 1, "com.example.mail.MainActivity");
        // No action is set, so the activity runs in unlock mode for the AppData passed as an
        // extra.
        return start(new Intent().putExtra("extra.app.data", mail));
    }

    @Test
    public void rightPinLaunchesTheLockedApp() {
        PinActivity activity = startLockedMail();
        type(activity, "4321");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail", launched.getComponent().getPackageName());
        assertEquals("com.example.mail.MainActivity", launched.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinDoesNotLaunch() {
        PinActivity activity = startLockedMail();
        type(activity, "0000");
        assertEquals("Wrong Pin Number", info(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTapAfterTheFourthDigitChecksThePinOnce() {
        PinActivity activity = startLockedMail();
        // Five taps: the fifth must not start a second check once four digits were verified, so no
        // wrong-PIN text appears and the app still launches.
        type(activity, "43219");
        assertNotEquals("Wrong Pin Number", info(activity));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}

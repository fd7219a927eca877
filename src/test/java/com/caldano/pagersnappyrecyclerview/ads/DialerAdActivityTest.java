/*
 * Tests the promotion shown when the user opens the phone app from the launcher. Before each test
 * a fake phone activity is registered that answers both DIAL and MAIN/LAUNCHER intents.
 * showDialerAd then either returns false and starts DialerAdActivity, or returns true and starts
 * nothing. The promo's buttons are checked for opening the store page, opening the phone app, or
 * turning the promo off.
 */
package com.caldano.pagersnappyrecyclerview.ads;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerAdActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName phone = new ComponentName("com.example.phone", "com.example.phone.DialActivity");
    /**
     * An AppData aimed at the same package and class as the fake phone component, so the launcher
     * sees it as the app that answers DIAL.
     */
    private final AppData phoneApp = new AppData(1, phone.getPackageName(), "Phone", 1, phone.getClassName());

    @Before
    public void installPhoneApp() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Both filters are registered on one component so it answers DIAL and also shows up as a
        // normal launchable app.
        pm.addActivityIfNotPresent(phone);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(phone, dial);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(phone, main);
    }

    private DialerAdActivity openPhoneFromLauncher() {
        // false here means the promo was started in place of the app; the intent it started is
        // then used to build a real DialerAdActivity.
        assertFalse(DialerAdActivity.showDialerAd(app, phoneApp));
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(DialerAdActivity.class.getName(), ad.getComponent().getClassName());
        return Robolectric.buildActivity(DialerAdActivity.class, ad).setup().get();
    }

    @Test
    public void installOpensTheDialersStorePage() {
        DialerAdActivity activity = openPhoneFromLauncher();
        activity.findViewById(R.id.dialer_install_button).performClick();
        // The store link carries an url-encoded referrer parameter, so the exact encoded form is
        // compared.
        assertEquals(Uri.parse("market://details?id=com.example.dialer&referrer=utm_source%3Dlauncher"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void notNowAndCloseOpenThePhoneApp() {
        // Both buttons must give the same outcome, so one loop covers them, building a fresh
        // activity on each pass.
        for (int button : new int[] {R.id.dialer_not_now_button, R.id.close_button}) {
            DialerAdActivity activity = openPhoneFromLauncher();
            activity.findViewById(button).performClick();
            assertEquals(phone, shadowOf(activity).getNextStartedActivity().getComponent());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void turnOffBoxStopsThePromo() {
        DialerAdActivity activity = openPhoneFromLauncher();
        activity.findViewById(R.id.turn_off_checkbox).performClick();
        assertFalse(AppPreferences.isDialerAdEnabled(activity));
        // After opting out, showDialerAd returns true and starts nothing, the same as for any
        // other app.
        assertTrue(DialerAdActivity.showDialerAd(app, phoneApp));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherAppsOpenWithoutThePromo() {
        AppData mail = new AppData(2, "com.example.mail", "Mail", 1, "com.example.mail.MainActivity");
        assertTrue(DialerAdActivity.showDialerAd(app, mail));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Checks what a tap on an icon starts when a rule applies instead of the app itself. A premium
 * user's blocked app starts PinActivity with the app's AppData, and a dialer app starts
 * DialerAdActivity. Started intents are read from Robolectric's record of the activity, not really
 * launched.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.caldano.pagersnappyrecyclerview.ads.DialerAdActivity;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.securedapps.PinActivity;
import com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.caldano.pagersnappyrecyclerview.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3 job 4's rules: blocked apps of a premium user, the dialer promo */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeOpenRulesTest {

    @After
    public void noPurchase() {
        // Clears the test purchase after each test, so premium status does not carry over into
        // another test.
        BillingHelper.setTestPurchase(null);
    }

    @Test
    public void aPremiumUsersBlockedAppOpensThePinScreen() {
        installApps(3);
        BillingHelper.setTestPurchase("premium");
        // With the test purchase set, running SettingsActivity and waiting 500 ms must leave
        // isPremiumUser true, as the next line checks.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        idle(500);
        assertTrue(com.belvonex.controlcenter.settings.AppPreferences.isPremiumUser(org.robolectric.RuntimeEnvironment.getApplication()));
        MainLauncherActivity activity = startLauncher().get();
        // app01 is marked blocked in the launcher's database only after the launcher has loaded.
        activity.appManager.getDatabase().setBlockState("com.example.app01", true);

        tap(iconOf(activity, "com.example.app01"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.app01", ((AppData) started.getParcelableExtra("extra.app.data")).getPackageName());
    }

    @Test
    public void tappingTheDialerShowsTheDialerPromoFirst() {
        installApp("com.example.dialer", "Dialer");
        // The ACTION_DIAL filter is what makes this package the dialer.
        pm().addIntentFilterForActivity(new ComponentName("com.example.dialer", "com.example.dialer.MainActivity"), new IntentFilter(Intent.ACTION_DIAL));
        MainLauncherActivity activity = startLauncher().get();

        tap(iconOf(activity, "com.example.dialer"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialerAdActivity.class.getName(), started.getComponent().getClassName());
    }
}

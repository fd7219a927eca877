/*
 * Drives the premium purchase screen through BillingHelper's static test hook. setTestPurchase
 * decides what the store answers, the buy button is clicked, and the main looper is drained so
 * billing callbacks posted to it run. Only then are the stored premium flag, the finishing state
 * and the result code read.
 */
package com.caldano.pagersnappyrecyclerview;

import android.app.Activity;
import android.os.Looper;

import com.belvonex.controlcenter.settings.AppPreferences;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @After
    public void tearDown() {
        // The test purchase is static state, so it is cleared after every test to keep a "premium"
        // answer from leaking into the next one.
        BillingHelper.setTestPurchase(null);
    }

    private static PremiumActivity start() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Draining the main looper after setup lets any work posted while the screen opened finish
        // before a test clicks buy.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buyingWhenTheStoreAnswersNotPurchasedLeavesTheUserUnpaid() {
        PremiumActivity activity = start();
        activity.findViewById(R.id.buy_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.isPremiumUser(activity));
        // With nothing bought, the screen stays open rather than finishing, so the user can try
        // again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void completedPurchaseGrantsPremium() {
        PremiumActivity activity = start();
        // Set after start() and before the click, so the purchase answer is what the buy flow
        // sees; the first test leaves it null.
        BillingHelper.setTestPurchase("premium");
        activity.findViewById(R.id.buy_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.isPremiumUser(activity));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

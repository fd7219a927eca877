/*
 * Receives the result of a billing inventory query for the settings screen. It records on the
 * activity and in stored preferences whether a purchase under the premium key exists, and hides
 * the premium button for owners. It then disposes the activity's billing helper whether the query
 * succeeded or failed.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.view.View;

import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingInventory;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingResult;
import com.belvonex.controlcenter.settings.AppPreferences;

class BillingInventoryListener implements BillingHelper.QueryInventoryFinishedListener {

    final SettingsActivity activity;

    BillingInventoryListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
        // On failure only the message is logged, so isPremium and the stored flag keep their
        // earlier values.
        if (result.isFailure()) {
            dev.tools.log.Logger.log(result.getMessage());
        } else {
            activity.isPremium = inventory.hasPurchase("premium");
            AppPreferences.setPremiumUser(activity.getApplicationContext(), activity.isPremium);
            if (activity.isPremium) {
                AppPreferences.setPremiumUser(activity.getApplicationContext(), true);
                activity.premiumButton.setVisibility(View.GONE);
            }
        }
        if (activity.billingHelper != null) {
            activity.billingHelper.dispose();
        }
    }
}

/*
 * Handles the end of billing setup for the settings screen. A failed setup is logged, and in every
 * case the activity is then asked to query its billing inventory.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingResult;

class BillingSetupListener implements BillingHelper.OnIabSetupFinishedListener {

    final SettingsActivity activity;

    BillingSetupListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            dev.tools.log.Logger.log("Problem setting up In-app Billing: " + result);
        }
        activity.queryBillingInventory();
    }
}

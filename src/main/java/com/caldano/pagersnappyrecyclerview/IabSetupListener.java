/*
 * Billing setup callback for the premium screen: when setup finishes it asks the activity to query
 * the inventory, whatever the setup result was.
 */
package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingResult;

class IabSetupListener implements BillingHelper.OnIabSetupFinishedListener {

    final PremiumActivity activity;

    IabSetupListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        String resStr = result.getMessage();

        //Querying inventory
        activity.queryInventory();

    }
}

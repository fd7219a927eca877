/*
 * Purchase callback: on failure it only calls flagEndAsync. On success it marks the activity
 * premium and grants it, but only when the bought SKU is "premium", and then calls flagEndAsync.
 */
package com.caldano.pagersnappyrecyclerview;

import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingResult;
import com.caldano.pagersnappyrecyclerview.util.billing.Purchase;

class PurchaseListener implements BillingHelper.OnIabPurchaseFinishedListener {

    final PremiumActivity activity;

    PurchaseListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isFailure()) {
            activity.billingHelper.flagEndAsync();
            return;
        }

        if (purchase.getSku().equals("premium")) {
            activity.isPremium = true;
            activity.grantPremium();
        }
        activity.billingHelper.flagEndAsync();
    }
}

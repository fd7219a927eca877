/*
 * Handles the inventory query for the premium screen: on success it reads whether the "premium"
 * purchase is owned and saves that to the activity and preferences. It then either grants premium
 * or shows the price.
 */
package com.caldano.pagersnappyrecyclerview;

import android.view.View;

import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingInventory;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingResult;
import com.belvonex.controlcenter.settings.AppPreferences;

class InventoryListener implements BillingHelper.QueryInventoryFinishedListener {

    final PremiumActivity activity;

    InventoryListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {

        // Is it a failure?
        if (!result.isFailure()) {
            // The flag is kept as 0/1 to detect a change: false before and true after gives 0
            // versus 1, so the screen is recreated.
            int lastState = (activity.isPremium ? 1 : 0);

            activity.isPremium = (inventory.hasPurchase("premium"));
            AppPreferences.setPremiumUser(activity, activity.isPremium);

            if (activity.isPremium) {
                activity.purchase = inventory.getPurchase("premium");
                activity.grantPremium();

            } else {
                String price = activity.getPrice("premium");
                // getPrice returns null when the helper is gone or the lookup throws, and the
                // price line then stays as it was.
                if (price != null) {
                    activity.priceView.setVisibility(View.VISIBLE);
                    activity.priceView.setText("Get all features only for " + price);
                }

            }
            int currentState = (activity.isPremium ? 1 : 0);
            if (lastState != currentState) {
                // Premium state changed, reload the screen
                activity.recreate();
            }

        }
        // flagEndAsync is called whether or not the query failed.
        if (activity.billingHelper != null) {
            activity.billingHelper.flagEndAsync();
        }
    }
}

/*
 * Screen for buying premium through in-app billing. onCreate wires the buy button and starts
 * setup, IabSetupListener calls queryInventory, and InventoryListener then grants premium or shows
 * the price. A tap launches the purchase flow, and its result goes through onActivityResult to the
 * helper before PurchaseListener grants premium. grantPremium saves the flag, broadcasts it
 * locally, returns RESULT_OK and closes the screen.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.caldano.pagersnappyrecyclerview.util.billing.Purchase;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.tenstudio.launcher.R;

import org.json.JSONException;

public class PremiumActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    BillingHelper billingHelper;
    String logTag = "InAppBilling";
    /**
     * Set by the inventory and purchase listeners; false until a query finds the purchase or a
     * purchase succeeds.
     */
    boolean isPremium = false;

    View buyButton;
    TextView priceView;

    Purchase purchase;

    /**
     * Exceptions, including an async operation already in progress, are only printed, and the
     * screen stays as it is.
     */
    final void queryInventory() {
        BillingHelper.QueryInventoryFinishedListener listener = new InventoryListener(this);
        try {
            billingHelper.queryInventoryAsync(listener);
        } catch (BillingHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBilling() {
        billingHelper = new BillingHelper(this, getString(R.string.inapp));
        BillingHelper.OnIabSetupFinishedListener mSetupListener = new IabSetupListener(this);
        billingHelper.startSetup(mSetupListener);
    }

    final void grantPremium() {
        Log.e(logTag, "makeUserPremium");
        // The preference is written here as well, so the flag is saved when this is reached from a
        // purchase and not just from an inventory query.
        AppPreferences.setPremiumUser(this, true);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SlideOutService.BROADCAST_ACTION_PREMIUM_ACTIVATED"));
        setResult(RESULT_OK);
        finish();
    }

    private void startPurchase() {
        BillingHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new PurchaseListener(this);
        try {
            // Request code 10001 is passed to the purchase flow; if starting the flow throws, a
            // short toast is shown instead.
            billingHelper.launchPurchaseFlow(this, "premium", 10001, purchaseFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            android.widget.Toast.makeText(this, "There is a problem with the In-App Purchase. Try again later.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing helper sees the result first; nothing else is done here in either case.
        if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

    }

    @Override
    public void onClick(View v) {
        startPurchase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        buyButton = findViewById(R.id.buy_premium);
        buyButton.setOnClickListener(this);
        priceView = (TextView) findViewById(R.id.priceSubtitle);
        setupBilling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from dispose are ignored and the field is cleared, so InventoryListener's null
        // check then skips flagEndAsync.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {

            }
        }
        billingHelper = null;
    }

    /**
     * Returns the helper's price for the given key in this app's package, or null when the helper
     * is gone or the lookup throws RemoteException or JSONException.
     */
    final String getPrice(String key){
        try {
            if(billingHelper != null){
                return billingHelper.getSkuPrice(getApplicationContext().getPackageName(), key);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

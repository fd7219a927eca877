// Stand-in for the in-app billing helper (IabHelper): Google Play billing is not rebuilt here.
// It answers "not purchased": setup succeeds, the inventory holds no purchase and a purchase flow
// ends as cancelled by the user, unless a test set a purchase with setTestPurchase.
// Results arrive later on the main looper, as the real helper's do.
package com.caldano.pagersnappyrecyclerview.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONException;

public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    // Set only by tests; nothing in the app calls setTestPurchase.
    private static volatile String testPurchaseSku;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    /** The licence key is not used: the stand-in checks no signature. */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the SKU the stand-in reports as owned and lets a purchase flow buy; null for none. */
    public static void setTestPurchase(String sku) {
        testPurchaseSku = sku;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (disposed || listener == null) {
                    return;
                }
                BillingInventory inventory = new BillingInventory();
                String sku = testPurchaseSku;
                if (sku != null) {
                    inventory.addPurchase(new Purchase(sku));
                }
                listener.onQueryInventoryFinished(
                        new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (disposed || listener == null) {
                    return;
                }
                if (sku != null && sku.equals(testPurchaseSku)) {
                    listener.onIabPurchaseFinished(
                            new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(
                            new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                }
            }
        });
    }

    /** No purchase screen is ever started by the stand-in, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** There is no store to ask for a price. */
    public String getSkuPrice(String packageName, String sku) throws RemoteException, JSONException {
        return null;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}

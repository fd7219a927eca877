// Stand-in for the in-app billing inventory: Google Play billing is not rebuilt here; the purchases owned.
package com.caldano.pagersnappyrecyclerview.util.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingInventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

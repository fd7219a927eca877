// Stand-in for an in-app purchase: Google Play billing is not rebuilt here; only a test makes one.
package com.caldano.pagersnappyrecyclerview.util.billing;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

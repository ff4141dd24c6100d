// A stand-in for the Google Play Billing Library's SkuDetails (billing 3.x API), not the real thing.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

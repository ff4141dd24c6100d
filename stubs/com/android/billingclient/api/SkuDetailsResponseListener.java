// A stand-in for the Google Play Billing Library's SkuDetailsResponseListener, not the real thing.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

// A stand-in for the Google Play Billing Library's ConsumeResponseListener, not the real thing.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

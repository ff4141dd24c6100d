// A stand-in for the Google Play Billing Library's BillingClientStateListener, not the real thing.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

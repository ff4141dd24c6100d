// A stand-in for the Google Play Billing Library's PurchasesUpdatedListener, not the real thing.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

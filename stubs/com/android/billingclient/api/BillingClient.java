// A stand-in for the Google Play Billing Library's BillingClient (billing 3.x API), not the real
// thing. It takes no payment: it owns nothing, and a billing flow ends USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** Owned, unconsumed in-app items of the signed-in Play account. */
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the account now owns an unconsumed purchase of sku. Returns its token. */
    public static String addOwnedPurchase(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase.getPurchaseToken();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK at once on the calling thread, unlike the library, which binds to the Play Store
     * service and calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * skuType is ignored, so in-app items and subscriptions come from one list.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                "user canceled " + params.getSkuDetails().getSku()), null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        boolean removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        consumeListener.onConsumeResponse(new BillingResult(
                removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), token);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; in the 3.x library, build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

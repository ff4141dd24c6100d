/*
 * Tests the purchase flow of GooglePlayBillingManagerV300 under Robolectric. The listener records
 * each send and consume in calls, and serverAccepts decides what the game server's check returns.
 * An owned item is consumed only after that check accepts it.
 */
package com.ixnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixnevio.gamecenter.GameCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingManagerV300Test {
    private final Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * Starts false, so the server rejects purchases until a test sets it to true.
     */
    private boolean serverAccepts;
    private final GooglePlayBillingManagerV300.GooglePlayBillingListener listener =
            new GooglePlayBillingManagerV300.GooglePlayBillingListener() {
        @Override
        public void consumeResult(boolean success, BillingResult billingResult, String billingToken) {
            calls.add("consumed " + success + " " + billingToken);
        }

        @Override
        public boolean sendGoolgPlayDetailToGameServer(Purchase purchase) {
            calls.add("sent " + purchase.getSku() + " " + purchase.getPurchaseToken());
            return serverAccepts;
        }
    };
    private GooglePlayBillingManagerV300 billing;

    @Before
    public void resetSingleton() {
        // Clearing the static instance gives each test a new manager with no init. Without it,
        // rejectedItemStaysOwnedAndQueryNeedsInit would inherit the previous test's init.
        ReflectionHelpers.setStaticField(GooglePlayBillingManagerV300.class, "googlePlayBillingManager", null);
        billing = GooglePlayBillingManagerV300.getIntence();
    }

    @Test
    public void ownedItemIsConsumedOnceTheServerAcceptsItElseTheFlowOpensUnpaid() {
        billing.init(activity, listener);
        // Registers gem100 as owned and returns the purchase token the callbacks are expected to
        // carry.
        String token = BillingClient.addOwnedPurchase("gem100");
        serverAccepts = true;
        billing.startQueryPurchases(activity, "gem100", "order-1", "user-1");
        // The purchase goes to the server first; only after it is accepted is it consumed, with
        // the same token.
        assertEquals(Arrays.asList("sent gem100 " + token, "consumed true " + token), calls);

        // gem100 is no longer owned after consumption, so this query opens the purchase flow. The
        // flow ends canceled, which is logged under tag "google" and adds no callback, so calls
        // stays at 2.
        billing.startQueryPurchases(activity, "gem100", "order-2", "user-1");
        assertEquals(2, calls.size());
        assertTrue(ShadowLog.getLogsForTag("google").stream().anyMatch(l -> l.msg.equals("user canceled gem100")));
    }

    @Test
    public void rejectedItemStaysOwnedAndQueryNeedsInit() {
        // Before init a query only shows a toast.
        billing.startQueryPurchases(activity, "gem100", "order-1", "user-1");
        assertEquals("Please Call init", ShadowToast.getTextOfLatestToast());

        billing.init(activity, listener);
        String token = BillingClient.addOwnedPurchase("gem100");
        // This query runs while serverAccepts is false, so the purchase is sent but not consumed
        // and stays owned. The next query sends the same token again and consumes it.
        billing.startQueryPurchases(activity, "gem100", "order-1", "user-1");
        serverAccepts = true;
        billing.startQueryPurchases(activity, "gem100", "order-1", "user-1");
        assertEquals(Arrays.asList("sent gem100 " + token, "sent gem100 " + token, "consumed true " + token), calls);
    }
}

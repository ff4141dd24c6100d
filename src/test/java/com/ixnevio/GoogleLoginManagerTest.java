/*
 * Tests GoogleLoginManager under Robolectric with GameCenterActivity as host. The listener writes
 * every callback into calls, so each test compares the complete sequence of results in order.
 */
package com.ixnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixnevio.gamecenter.GameCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginManagerTest {
    private final Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    /**
     * Each success is stored as its text and each failure as "failed " plus its text.
     */
    private final List<String> calls = new ArrayList<>();
    private final GoogleLoginManager.OnLoginSuccessListener listener = new GoogleLoginManager.OnLoginSuccessListener() {
        @Override
        public void onSuccessResult(String result) {
            calls.add(result);
        }

        @Override
        public void onFailedResult(String result) {
            calls.add("failed " + result);
        }
    };

    @Test
    public void signInGivesTheAccountTheSignInScreenReturned() {
        // The request code passed here must come back on the started sign-in intent.
        GoogleLoginManager.initGoogle(activity, "server-client-id", 9001);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());

        // The result data carries the account as the extras "id" and "idToken".
        Intent data = new Intent().putExtra("id", "1077").putExtra("idToken", "eyJ.token");
        GoogleLoginManager.onActivityResult(9001, data, 9001, listener);
        // The expected JSON is compared as exact text, so key order and escaping matter.
        assertEquals(Arrays.asList("{\"idToken\":\"eyJ.token\",\"id\":\"1077\"}"), calls);
        // the token goes to the game only, never to the system log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("eyJ.token"));
        }
    }

    @Test
    public void noAccountFailsAndOtherRequestCodesAreIgnored() {
        // An intent with no account fails with ApiException 12501. The next call passes request
        // code 7 while 9001 is expected, so it is ignored even though it carries an id, which
        // leaves exactly one entry.
        GoogleLoginManager.onActivityResult(9001, new Intent(), 9001, listener);
        GoogleLoginManager.onActivityResult(7, new Intent().putExtra("id", "1077"), 9001, listener);
        assertEquals(Arrays.asList("failed com.google.android.gms.common.api.ApiException: 12501: cancelled"), calls);
    }

    @Test
    public void signOutCallsBack() {
        // Asserting straight after the call checks that the callback runs before GoogleSingOut
        // returns.
        GoogleLoginManager.GoogleSingOut(activity, "server-client-id", () -> calls.add("signed out"));
        assertEquals(Arrays.asList("signed out"), calls);
    }
}

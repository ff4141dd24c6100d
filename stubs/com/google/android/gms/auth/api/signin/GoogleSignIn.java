// A stand-in for Google Sign-In's GoogleSignIn (play-services-auth), not the real thing.
// The sign-in screen answers with the account's id and id token as the extras "id" and "idToken".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken")), null);
    }
}

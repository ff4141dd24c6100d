// A stand-in for Google Sign-In's GoogleSignInClient, not the real thing.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() { }

    /** The sign-in screen's intent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** No account is kept here, so signing out is already complete. */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}

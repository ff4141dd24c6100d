// A stand-in for Google Play services' ApiException, not the real thing.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
    }
}

// A stand-in for Google Play services' Task, not the real thing: it is created already complete.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return result;
    }

    /** The listener runs on the activity's UI thread. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }
}

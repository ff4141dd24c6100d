// A stand-in for Google Play services' OnCompleteListener, not the real thing.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

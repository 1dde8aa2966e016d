/* Stand-in for Google Play services (not here): receives a call's result on the main thread. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}

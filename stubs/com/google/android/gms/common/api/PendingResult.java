/*
 * Stand-in for Google Play services (not here): a call's result. A callback gets it on the main
 * looper, as from the real service.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /** The answer as the service gives it when it is read; a call that reads stored data overrides this. */
    protected R result() {
        return mResult;
    }

    public R await() {
        return result();
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result());
            }
        });
    }
}

// Stand-in for Google Play services' PendingResult (see stubs/ in the README). The in-process data
// layer answers at once, so the result is ready when this is made.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}

// Stand-in for Google Play services' ResultCallback (see stubs/ in the README).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

// Stand-in for Google Play services' ResultCallback (not served): receives a request's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}

/* Stand-in for Google Play services' PendingResult: delivers its Result to the callback. */
package com.google.android.gms.common.api;

public interface PendingResult {
    void setResultCallback(ResultCallback callback);
}

/*
 * Callback contract for a load outcome: success gives a request id and result, and error also
 * gives a platform string.
 */
package com.dalrilor.fusion;

public interface AdLoadListener {
    void onSuccess(String requestId, LoadResult result);
    void onError(String requestId, String platform, LoadResult result);
}

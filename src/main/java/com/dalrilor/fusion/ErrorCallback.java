/*
 * Receives a failure as a single message string through onError.
 */
package com.dalrilor.fusion;

/**
 * 错误回调
 *
 */
public interface ErrorCallback {

    void onError(String message);
}

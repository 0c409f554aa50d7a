/*
 * Callback that receives an integer code together with an associated string payload.
 */
package com.dalrilor.fusion;

public interface CodeResultCallback {

    void onResult(int code, String data);
}

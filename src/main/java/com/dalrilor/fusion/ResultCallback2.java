package com.dalrilor.fusion;

/**
 * Callback carrying an int code and a string payload.
 */
public interface ResultCallback2 {

    void onResult(int code, String data);
}

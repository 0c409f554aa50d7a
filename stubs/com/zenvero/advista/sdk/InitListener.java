package com.zenvero.advista.sdk;

/**
 * Stand-in for the Advista ad SDK's init callback (no registry serves the SDK).
 */
public interface InitListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}

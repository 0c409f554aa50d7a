/*
 * Signals through onReady that the watched object is ready.
 */
package com.dalrilor.fusion;

public interface ReadyListener {
    void onReady();
}

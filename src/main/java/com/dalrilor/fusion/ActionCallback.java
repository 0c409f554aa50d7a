/*
 * Callback with one no-argument method, invoked to signal an action.
 */
package com.dalrilor.fusion;

public interface ActionCallback {
    void onAction();
}

/*
 * Single-method callback that hands an AdController result to its implementer.
 */
package com.dalrilor.fusion;

import core.AdController;

public interface AdControllerCallback {
    void onResult(AdController result);
}

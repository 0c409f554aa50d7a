package com.dalrilor.fusion;

import core.AdController;

/**
 * Single-method callback that delivers an AdController result.
 */
public interface ResultCallback3 {
    void onResult(AdController result);
}

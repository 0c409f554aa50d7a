package io.dcloud.api.custom.base;

/**
 * Stand-in hook, not one of the DCloud runtime's own types: the uni-ad runtime is not rebuilt, and
 * whatever plays its part hears an adapter's, a loader's or a native ad's callbacks here, one line
 * each ("loaded", "show", "click", "close", "loadFail 0 activity is null", ...).
 */
public interface UniAdEvents {
    void onEvent(String event);
}

/*
 * Callback that never reports ready and sets an "Unsupported" error on any non-null result; a null
 * result is ignored.
 */
package com.dalrilor.fusion;

public class UnsupportedAdLoader implements ResultCallback {
    public UnsupportedAdLoader() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onResult(ResultData resultData) {
        if (resultData != null) {
            resultData.setError(new AdError("Unsupported"));
        }
    }
}

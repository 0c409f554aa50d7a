package com.dalrilor.fusion;

/**
 * 结果回调
 *
 */
public interface ResultCallback {

    /**
     * 获取结果
     * @param resultData 结果信息
     */
    void onResult(ResultData resultData);

    /**
     * Reports readiness separately from result delivery through onResult.
     */
    boolean isReady();
}

package com.evdalio.ble;

/**
 * 文件列表项移除回调接口。
 */
public interface RemoveCallback {

    /**
     * 通知从列表移除指定数据项。
     *
     * @param item 需要移除的项数据对象。
     */
    void onRemove(Object item);
}

package com.evdalio.ble;

import android.os.Bundle;

import com.evdalio.ble.device.DeviceConnection;

import app.ble.support.ToastUtils;

/**
 * Installs the file in "filepath" over Bluetooth on the band that the server binds to the user
 * "limitMac", with BLEActivityMi7's scan, MAC check, rebinding and upload. The profile of
 * "deviceType" (BLEActivityMi8.profileFor) goes first in the device list, so that the band of
 * that model is found by the name it advertises.
 */
public class BLEActivityMi8BleNew extends BLEActivityMi7 implements MacBindHost {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (deviceListAdapter == null) {
            return;
        }
        String type = getIntent().getStringExtra("deviceType");
        DeviceConnection profile = BLEActivityMi8.profileFor(type);
        if (profile != null) {
            deviceListAdapter.profiles.add(0, profile);
        } else if (type != null) {
            ToastUtils.show(getContext(), "不支持的设备类型：" + type);
        }
    }
}

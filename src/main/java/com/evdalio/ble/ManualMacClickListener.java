/*
 * Handles the manual-MAC button. Only in UNREADY or READY, and only with Bluetooth on, it opens an
 * input dialog for a MAC address, which ManualMacDialogListener then checks. In any other state a
 * click does nothing, and updateStatus hides the button in those states.
 */
package com.evdalio.ble;

import android.view.View;

import com.evdalio.ble.status.BlueStatus;

import app.ble.support.ToastUtils;
import ui.ConfirmDialog;

import tech.dratera.watchface.R;

public class ManualMacClickListener implements View.OnClickListener {
    public final BLEActivityMi7 activity;

    public ManualMacClickListener(BLEActivityMi7 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (BlueStatus.UNREADY.equals(this.activity.blueStatus) || BlueStatus.READY.equals(this.activity.blueStatus)) {
            if (this.activity.bluetoothAdapter == null || !this.activity.bluetoothAdapter.isEnabled()) {
                ToastUtils.show(this.activity.getContext(), "蓝牙未准备就绪");
                return;
            }
            new ConfirmDialog(this.activity, R.style.dialogs, "输入MAC地址进行连接：\nMAC地址在手环的【设置-系统-关于-蓝牙地址】栏查看", new ManualMacDialogListener(this)).setNegativeText("取消").setPositiveText("确定").setInputText("").setInputEnabled(true).show();
        }
    }
}

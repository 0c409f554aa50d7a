/*
 * Broadcast receiver that only logs the action string of each intent it receives, under the tag
 * RECEIVE.
 */
package com.evdalio.ble.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothConnectActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RECEIVE", intent.getAction());
    }
}

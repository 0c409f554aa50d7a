package com.evdalio.ble.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tech.dratera.watchface.R;

/**
 * Keeps the app in the foreground while workTask (set by BaseActivity.requestKeepAlive) runs on
 * its own thread; the service stops when the task ends or cancelKeepAlive stops it.
 */
public class ForegroundService extends Service {

    public static Runnable workTask;
    public static final String CHANNEL_ID = "keep_alive";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setSmallIcon(R.mipmap.ic_launcher)
            .build();
        startForeground(1, notification);
        final Runnable task = workTask;
        if (task != null) {
            new Thread(() -> {
                task.run();
                stopSelf();
            }).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.evdalio.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuService;
import rikka.shizuku.Shizuku;

/**
 * Stand-in for the Shizuku service (not the real one): a local binder that grants this app the
 * permission and runs each command as a process of this machine, in the given folder, waiting for
 * it to end. start() hands it to the Shizuku API as the service would; stop() takes it away.
 */
public class ShizukuStandin extends IShizukuService.Default {

    public static void start() {
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // attachApplication: the app's registration, answered as accepted.
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
        };
        binder.attachInterface(new ShizukuStandin(), IShizukuService.class.getName());
        Shizuku.onBinderReceived(binder, "tech.dratera.watchface");
    }

    public static void stop() {
        Shizuku.onBinderReceived(null, "tech.dratera.watchface");
    }

    @Override
    public boolean checkSelfPermission() {
        return true;
    }

    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        int exit;
        try {
            exit = Runtime.getRuntime().exec(cmd, env, new File(dir)).waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Binder binder = new Binder();
        binder.attachInterface(new IRemoteProcess.Default() {
            @Override
            public int exitValue() {
                return exit;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, IRemoteProcess.class.getName());
        return IRemoteProcess.Stub.asInterface(binder);
    }
}

package shell;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.RemoteException;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuService;

import rikka.shizuku.Shizuku;
import rikka.shizuku.ShizukuRemoteProcess;

/**
 * The Shizuku calls the screens make, over the Shizuku API.
 */
public class ShizukuShell {

    public interface PermissionResultListener extends Shizuku.OnRequestPermissionResultListener {
    }

    /** No Shizuku service is running, or it is older than v11. */
    public static boolean isUnsupported() {
        return !Shizuku.pingBinder() || Shizuku.isPreV11();
    }

    public static int getPermissionState() {
        return Shizuku.checkSelfPermission();
    }

    public static boolean isPermissionGranted() {
        return !isUnsupported() && getPermissionState() == PackageManager.PERMISSION_GRANTED;
    }

    /** The user denied the permission and asked not to be asked again. */
    public static boolean isPermissionDenied() {
        return Shizuku.shouldShowRequestPermissionRationale();
    }

    public static void requestPermission(int code) {
        Shizuku.requestPermission(code);
    }

    public static void addRequestPermissionResultListener(PermissionResultListener listener) {
        Shizuku.addRequestPermissionResultListener(listener);
    }

    public static void removeRequestPermissionResultListener(PermissionResultListener listener) {
        Shizuku.removeRequestPermissionResultListener(listener);
    }

    /**
     * Runs cmd in dir as Shizuku's shell user. Shizuku api 13 keeps Shizuku.newProcess private; the
     * same call stands public in the service's AIDL interface (dev.rikka.shizuku:aidl), and
     * ShizukuRemoteProcess is made from the returned process binder through its public CREATOR.
     */
    public static ShizukuRemoteProcess execute(String[] cmd, String[] env, String dir) {
        Parcel parcel = Parcel.obtain();
        try {
            IRemoteProcess remote = IShizukuService.Stub.asInterface(Shizuku.getBinder()).newProcess(cmd, env, dir);
            parcel.writeStrongBinder(remote.asBinder());
            parcel.setDataPosition(0);
            return ShizukuRemoteProcess.CREATOR.createFromParcel(parcel);
        } catch (RemoteException e) {
            throw new IllegalStateException("Shizuku shell failed", e);
        } finally {
            parcel.recycle();
        }
    }
}

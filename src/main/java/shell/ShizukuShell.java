package shell;

import android.content.pm.PackageManager;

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
     * Runs cmd in dir as Shizuku's shell user. Shizuku api 13 keeps newProcess private and offers a
     * user service in its place, which this app does not ship, so the shell is reported as
     * unsupported.
     */
    public static ShizukuRemoteProcess execute(String[] cmd, String[] env, String dir) {
        throw new UnsupportedOperationException("Shizuku shell is not supported");
    }
}

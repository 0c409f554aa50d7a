package shell;

import android.content.pm.PackageManager;

import rikka.shizuku.Shizuku;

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
}

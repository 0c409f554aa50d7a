package help;

/**
 * Which install methods this phone has now: Bluetooth (the AuthKey way), write access to the
 * companion app's Android/data folder, and Shizuku. useShizuku is set when the folder is only
 * reachable through Shizuku.
 */
public class HelpInfo {
    public boolean bleOk;
    public boolean fileOk;
    public boolean shizukuOk;
    public boolean useShizuku;

    public boolean hasInstallMethod() {
        return bleOk || fileOk || useShizuku;
    }
}

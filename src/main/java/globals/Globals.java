package globals;

/**
 * Values the JS runtime hands to the native side, kept for the whole process.
 */
public class Globals {
    /**
     * The MAC address of the band in use, set through ActivityUtil.setC.
     */
    public static String mac;
}

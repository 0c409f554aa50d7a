package com.dalrilor.fusion;

public abstract class OaidLogger {

    public static boolean debugEnabled = false;

    /**
     * Does nothing unless debugEnabled; null is logged as "<null>".
     */
    public static void logDebug(Object lm) {
        if (!debugEnabled)
            return;

        String content = lm == null ? "<null>" : lm.toString();
        ErrorLogger.log("OAID", content);
    }

}

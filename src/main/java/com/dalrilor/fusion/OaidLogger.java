package com.dalrilor.fusion;

public abstract class OaidLogger {

    public static boolean debugEnabled = false;

    /**
     * Does nothing unless debugEnabled; null is logged as "<null>".
     */
    public static void logDebug(Object message) {
        if (!debugEnabled)
            return;

        String content = message == null ? "<null>" : message.toString();
        ErrorLogger.log("OAID", content);
    }

}

package com.zenvero.uniad;

import android.content.Context;

/**
 * Unit conversions for the Advista loaders.
 */
public class Utils {

    /** Converts px to dp at the screen's density, rounded to the nearest dp. */
    public static int px2dp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

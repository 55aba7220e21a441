/*
 * The one-argument d logs under the fixed tag.
 */
package io.dcloud.common.adapter.util;

import android.util.Log;

/** Stand-in for the web-app runtime's logger: writes to android.util.Log. */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Stand-in for the maker's logging library (not served by any registry): writes to android.util.Log.
 */
package com.lordavia.common.util;

import android.util.Log;

/**
 * Sends each message to android.util.Log under the single tag DJMixer.
 */
public class Logger {
    private static final String TAG = "DJMixer";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}

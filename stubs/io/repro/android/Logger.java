// Stand-in for the Repro SDK's internal logger: writes to the Android log.
package io.repro.android;

import android.util.Log;

public class Logger {
    private static final String TAG = "Repro";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}

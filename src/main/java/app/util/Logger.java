/*
 * Thin wrapper over android.util.Log: info with or without a tag, using "YYHSDK" when no tag is
 * given, and error with an explicit tag.
 */
package app.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "YYHSDK";

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

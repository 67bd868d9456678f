/*
 * Sends debug messages to android.util.Log under the "bgp" tag.
 */
package com.lanvelor.common.bgp.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "bgp";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

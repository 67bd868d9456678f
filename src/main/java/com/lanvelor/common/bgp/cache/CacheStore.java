/*
 * Stores the cached host text for each host name in one private preference file. Writes collect in
 * a single editor, and flush commits it once and drops it. init must run first: before it, read
 * returns null and write does nothing.
 */
package com.lanvelor.common.bgp.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 域名缓存的存储, write 暂存, flush 时提交
 */
public class CacheStore {

    private static final String PREF_NAME = "bgp_host_cache";
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static synchronized void init(Context context) {
        // The application context is used, so the static field never holds an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Calling init again discards the current editor, so writes not yet flushed are lost.
        editor = null;
    }

    public static synchronized String read(String host) {
        return preferences == null ? null : preferences.getString(host, null);
    }

    public static synchronized void write(String host, String text) {
        if (preferences == null) {
            return;
        }
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(host, text);
    }

    public static synchronized void flush() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}

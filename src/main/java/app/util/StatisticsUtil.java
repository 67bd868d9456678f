/*
 * Keeps the text of tickets that failed to report in one preference string and can clear it.
 * report only writes the code and extra text to the log.
 */
package app.util;

import android.content.Context;

import app.account.PreferenceUtils;

public class StatisticsUtil {

    private static final String KEY_PENDING_TICKETS = "key_pending_tickets";

    /** 上报失败的 ticket 记在偏好中, 等下次上传 */
    public static void appendPendingTicket(Context context, String text) {
        String pending = PreferenceUtils.getString(context, KEY_PENDING_TICKETS, "");
        // Appended with no separator, so adding "a" then "b" stores "ab".
        PreferenceUtils.putString(context, KEY_PENDING_TICKETS, pending + text);
    }

    public static void clearPendingTickets(Context context) {
        PreferenceUtils.putString(context, KEY_PENDING_TICKETS, "");
    }

    public static void report(Context context, int code, String extra) {
        Logger.info("statistics", code + " " + extra);
    }
}

/*
 * After a payment succeeds, refreshes the account through the activity held by ActivityHolder.
 * When no activity is held, nothing is refreshed.
 */
package app.util;

import android.app.Activity;

import app.account.ActivityHolder;

public class SessionUtil {

    /** 充值成功后余额变化, 重新获取账号 */
    public static void notifyPaySuccess() {
        Activity activity = ActivityHolder.getActivity();
        if (activity != null) {
            AccountTasks.refreshUserInfo(activity);
        }
    }
}

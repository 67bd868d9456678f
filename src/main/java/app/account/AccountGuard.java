/*
 * Reports whether the SDK preference file holds any "yyhAccount" string, read through
 * PreferenceUtils; a missing key gives false.
 */
package app.account;

import android.content.Context;

public class AccountGuard {

    /**
     * 本应用清除过账号后为 true: "yyhAccount" 已存在但没有可用的值, 这时不再取共享文件中的 ticket
     */
    public static boolean isBlocked(Context context) {
        return PreferenceUtils.getString(context, "yyhAccount", null) != null;
    }
}

/*
 * Turns server response text into changes to the local account. A successful login saves the
 * parsed Account through AccountHelper, a successful logout clears it, and failures can show a
 * toast.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.account.AccountHelper;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ApiResponse;
import com.selrovan.usersdk.model.ApiResult;

/**
 * 把服务器的应答同步到本地账号
 */
public class AccountSync {

    /** 成功时保存账号并返回 true */
    public static boolean login(Context context, String response, boolean showToast) {
        ApiResponse<Account> result = Account.parseResponse(response);
        // Success needs parsed JSON, code 0 and a data object; a code 0 reply without data counts
        // as a failure.
        if (result != null && result.isSuccess() && result.data != null) {
            AccountHelper.setAccount(context, result.data);
            return true;
        }
        if (showToast) {
            // The server's msg is preferred; unparseable JSON or an empty msg falls back to the
            // generic login-failed string.
            if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                ToastUtils.show(context, result.getMessage());
            } else {
                ToastUtils.showToast(context, ResourceUtil.getStringId(context, "yyh_message_login_failed"));
            }
        }
        return false;
    }

    public static void logout(Context context, String response, boolean showToast) {
        ApiResult result = ApiResult.parse(response);
        // On failure nothing changes and no toast shows, even with showToast true.
        if (result != null && result.isSuccess()) {
            AccountHelper.logout(context);
            if (showToast) {
                ToastUtils.showToast(context, ResourceUtil.getStringId(context, "yyh_toast_account_logout"));
            }
        }
    }
}

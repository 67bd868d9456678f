/*
 * Keeps the logged-in account and the host's callbacks in static fields, and stores the account's
 * ticket in two places: encrypted in preferences under "yyhAccount", and in a file through
 * TicketStorage. saveTicket writes both places, loadTicket reads preferences first and falls back
 * to the file, and clearAccount and logout erase both. Login state comes only from the in-memory
 * account, so it is lost with the process even when a ticket stays stored.
 */
package app.account;

import app.util.AccountTasks;
import app.util.CipherUtil;

import android.content.Context;
import android.text.TextUtils;

import com.selrovan.usersdk.model.Account;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.LoginCallback;

@SuppressWarnings("WeakerAccess")
public class AccountHelper {

    private static AccountCallback accountCallback;
    private static LoginCallback loginCallback;

	public static AccountCallback getAccountCallback() {
		return accountCallback;
	}

	/** 设置 AccountCallback */
	public static void setAccountCallback(AccountCallback c) {
		accountCallback = c;
	}

    private static Account account;


    public static void clearAccount(Context context) {
        PreferenceUtils.putString(context, "yyhAccount", "");
        TicketStorage.stripTicket(context);
    }

    /**
     * A null account clears memory only, and the stored ticket is left in place.
     */
    public static void setAccount(Context context, Account a) {
        account = a;
        if (a != null) {
            saveTicket(context, a.ticket);
        }
    }

	/** 保存ticket到本地存储,loadTicket方法可以得到该值 */
	public static void saveTicket(Context context, String ticket) {
		// An empty ticket returns here, so the previously stored ticket is left untouched.
		if (TextUtils.isEmpty(ticket)) {
			return;
		}
        PreferenceUtils.putString(context, "yyhAccount", CipherUtil.encrypt(ticket));
		TicketStorage.writeTicket(context, ticket);
	}

	public static void saveTicketFlag(Context context, boolean flag) {
		PreferenceUtils.putBoolean(context, "KEY_HAS_GOT_TICKET_FROM_CLIENT", flag);
	}

	/** 设置 LoginCallback */
	public static void setLoginCallback(LoginCallback c) {
		loginCallback = c;
	}

    public static Account getAccount() {
        return account;
    }

	/** 获取当前登录用户的ticket */
	public static String loadTicket(Context context) {
        String temp = PreferenceUtils.getString(context, "yyhAccount", "");
		// If no preference is stored, or decryption yields an empty string, the lookup falls
		// through to the file.
		if (!TextUtils.isEmpty(temp)) {
			String ticket = CipherUtil.decrypt(temp);
			if (!TextUtils.isEmpty(ticket)) {
                return ticket;
            }
        }

        // 已经锁定，不取文件中写入的ticket
        if (!AccountGuard.isBlocked(context)) {
            return TicketStorage.readTicket(context);
		}
		// Null means preferences had no usable ticket and the file was skipped because the guard
		// is blocked.
		return null;
	}

    public static void loginWithAccount(Context context, Account pushAccount) {
        // pushAccount must be non-null, since its ticket is read on the next line.
        account = pushAccount;
        saveTicket(context, pushAccount.ticket);
    }

	public static LoginCallback getLoginCallback() {
		return loginCallback;
	}

	public static boolean hasTicketFromClient(Context context) {
		return PreferenceUtils.getBoolean(context, "KEY_HAS_GOT_TICKET_FROM_CLIENT", false);
	}

    /** 销毁当前登录的用户 */
    public static void logout(Context context) {
        // The session upload runs before the account and the stored ticket are cleared, and
        // onLogout fires last, after storage is already empty.
        AccountTasks.uploadOfflineSession(context);
        account = null;
        clearAccount(context);
        if (AccountHelper.getAccountCallback() != null) {
            AccountHelper.getAccountCallback().onLogout();
        }
    }

    public static boolean isLoggedIn() {
        return AccountHelper.getAccount() != null;
    }

}

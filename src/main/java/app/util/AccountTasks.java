/*
 * Static helpers that each fire one server request and route the reply to account syncing, toasts,
 * logs or locally stored state. Most of them read the ticket of the current account from
 * AccountHelper and do nothing when there is no account or the ticket is empty. Two kinds of
 * stored state link calls across runs. The first is the session ID under
 * "key_user_login_session_id", which startOnlineSession writes and uploadOfflineSession consumes.
 * The second is a pending-ticket list that recordPendingTicket grows on failure and sendSdcardLog
 * clears after a successful upload.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.account.AccountHelper;
import app.account.PreferenceUtils;
import app.pay.LoginRequest;
import app.pay.LoginTimeRequest;
import app.pay.LogoutRequest;
import app.pay.SessionRequest;
import app.pay.UploadLogRequest;
import app.net.request.ResponseCallback;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ApiResult;

import java.util.UUID;

public class AccountTasks {
    public static void refreshUserInfo(final Context context) {
        Account account = AccountHelper.getAccount();
        if (account != null) {
            String ticket = account.ticket;
            if (!TextUtils.isEmpty(ticket)) {
                new LoginRequest(context, ticket, new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // The raw response goes to AccountSync.login with true; a failed
                                // request only shows the request-error toast and changes nothing
                                // here.
                                AccountSync.login(context, response, true);
                            }

                            @Override
                            public void onError(Exception error) {
                                ToastUtils.showToast(context,
                                        ResourceUtil.getString(context, "yyh_toast_request_error"));
                            }
                        }
                ).send();
            }
        }
    }

    /**
     * Unlike the helpers that read the ticket from the account, this one takes the ticket from the
     * caller and sends it without an emptiness check; the outcome is only logged.
     */
    public static void updateLoginTime(final Context context, String ticket) {
        new LoginTimeRequest(
                context, ticket, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ApiResult result = ApiResult.parse(response);
                if (result != null) {
                    // A parsed reply logs "success" or the server's message; a reply that cannot
                    // be parsed logs "failed".
                    Logger.info("yyh_login_time_update", result.isSuccess() ? "success" : result.getMessage());
                } else {
                    Logger.error("yyh_login_time_update", "failed");
                }
            }

            @Override
            public void onError(Exception error) {
                Logger.error("yyh_login_time_update", "Error -> " + error.getMessage());
            }
        }
        ).send();
    }

    public static void refreshAccountInfo(final Context context) {
        Account account = AccountHelper.getAccount();
        if (account != null) {
            String ticket = account.ticket;
            if (!TextUtils.isEmpty(ticket)) {
                // Uses the same guard as refreshUserInfo, but sends a LogoutRequest and passes its
                // response to AccountSync.logout.
                LogoutRequest request = new LogoutRequest(context, ticket, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        AccountSync.logout(context, response, true);
                    }

                    @Override
                    public void onError(Exception error) {
                        ToastUtils.showToast(context,
                                ResourceUtil.getString(context, "yyh_toast_request_error"));
                    }
                });
                request.send();
            }
        }
    }

    public static void recordPendingTicket(final Context context, final String ticket) {
        new UploadLogRequest(context, ticket, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ApiResult result = ApiResult.parse(response);
                        // The ticket is kept for a later upload when the reply cannot be parsed,
                        // reports failure, or the request errors. Each ticket is stored with a
                        // trailing comma, so tickets a and then b accumulate as "a,b,". An empty
                        // ticket is never stored.
                        if ((result == null || !result.isSuccess())
                                && !TextUtils.isEmpty(ticket)) {
                            StatisticsUtil.appendPendingTicket(context, ticket + ",");
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        if (!TextUtils.isEmpty(ticket)) {
                            StatisticsUtil.appendPendingTicket(context, ticket + ",");
                        }
                    }
                }
        ).send();
    }

    public static void uploadOfflineSession(final Context context) {
        Account account = AccountHelper.getAccount();
        if (account != null) {
            final String ticket = account.ticket;
            if (!TextUtils.isEmpty(ticket)) {
                String lastSessionId = PreferenceUtils.getString(context, "key_user_login_session_id", "");
                if (!lastSessionId.isEmpty()) {
                    // The stored ID is cleared before the request is sent, so this method sends
                    // each stored ID once, even if that upload fails.
                    PreferenceUtils.putString(context, "key_user_login_session_id", "");
                    // Sends the stored ID with 0, where startOnlineSession sends a fresh ID with
                    // 1.
                    SessionRequest request = new SessionRequest(context, ticket, lastSessionId, 0, new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.info("upload_offline_session", "success");
                        }

                        @Override
                        public void onError(Exception error) {
                            Logger.info("upload_offline_session", "failed");
                        }
                    });
                    request.send();
                }
            }
        }
    }

    /**
     * pendingTickets is the comma-separated list built by recordPendingTicket, sent in place of a
     * single ticket. It is cleared only on a parsed success, so after an error the list stays
     * stored for a later call.
     */
    public static void sendSdcardLog(final Context context, String pendingTickets) {
        new UploadLogRequest(
                context, pendingTickets, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ApiResult result = ApiResult.parse(response);
                if (result != null && result.isSuccess()) {
                    StatisticsUtil.clearPendingTickets(context);
                }
            }

            @Override
            public void onError(Exception error) {
                Logger.error("send_yyh_sdcard_log", "Error -> " + error.getMessage());
            }
        }
        ).send();
    }

    public static void startOnlineSession(Context context) {
        Account account = AccountHelper.getAccount();
        if (account != null) {
            final String ticket = account.ticket;
            if (!TextUtils.isEmpty(ticket)) {
                // A random UUID with its dashes removed gives 32 hex characters.
                final String sessionId = UUID.randomUUID().toString().replace("-", "");
                // Stored before sending, so the ID survives a failed request or a restart and
                // uploadOfflineSession can report it later.
                PreferenceUtils.putString(context, "key_user_login_session_id", sessionId);
                new SessionRequest(context, ticket, sessionId, 1, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.info("upload_online_session", "success");
                    }

                    @Override
                    public void onError(Exception error) {
                        Logger.info("upload_online_session", "failed");
                    }
                }).send();
            }
        }
    }
}

/*
 * Login page that signs in with a previously saved ticket, without asking for input. onCreate
 * shows the layout and starts login at once, sending the ticket in a LoginRequest. If
 * AccountSync.login accepts the answer, the game's LoginCallback gets the account and the page
 * closes. Every failure path shows the same toast and leaves the page open, with its close button
 * as the way out.
 */
package com.selrovan.usersdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.account.AccountHelper;
import app.net.request.ResponseCallback;
import app.pay.LoginRequest;
import app.util.AccountSync;
import app.util.ResourceUtil;
import app.util.ToastUtils;

import com.yyh.sdk.LoginCallback;

/**
 * 登录页: 用保存的 ticket 登录
 */
public class YYHLoginActivity extends BaseActivity {

    public static void start(Activity activity) {
        // Always started from an Activity, so unlike startPage it needs no new-task flag.
        activity.startActivity(new Intent(activity, YYHLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "yyh_activity_login"));
        findViewById(ResourceUtil.getId(this, "yyh_layout_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login();
    }

    private void login() {
        String ticket = AccountHelper.loadTicket(this);
        // With no saved ticket it fails at once, without sending a request.
        if (TextUtils.isEmpty(ticket)) {
            showLoginFailed();
            return;
        }
        // The dialog is not cancelable, so it stays up until a callback below hides it.
        showProgress(ResourceUtil.getString(this, "yyh_text_progress_login"));
        new LoginRequest(this, ticket, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The dialog is hidden first on every path, so it never stays over the toast or
                // the finished page.
                hideProgress();
                if (AccountSync.login(YYHLoginActivity.this, response, false)) {
                    LoginCallback callback = AccountHelper.getLoginCallback();
                    // The game may not have set a callback; login still completes and the page
                    // still closes.
                    if (callback != null) {
                        callback.onLoginSuccess(AccountHelper.getAccount());
                    }
                    finish();
                } else {
                    showLoginFailed();
                }
            }

            @Override
            public void onError(Exception error) {
                hideProgress();
                showLoginFailed();
            }
        }).send();
    }

    private void showLoginFailed() {
        ToastUtils.showToast(this, ResourceUtil.getStringId(this, "yyh_message_login_failed"));
    }
}

/*
 * Welcome page shown after login. It greets the account by nickname, or by user name when the
 * nickname is empty, and closes itself after SHOW_TIME_MS, that is 2000 ms. start also puts a
 * session id and a login user id into the intent extras.
 */
package com.selrovan.usersdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import app.account.AccountHelper;
import app.util.ResourceUtil;

import com.selrovan.usersdk.model.Account;

/**
 * 登录后的欢迎页, 稍后自动关闭
 */
public class YYHSplashActivity extends BaseActivity {

    private static final String EXTRA_SESSION_ID = "extra_session_id";
    private static final String EXTRA_LOGIN_USER_ID = "extra_login_user_id";
    private static final long SHOW_TIME_MS = 2000;

    public static void start(Activity activity, int sessionId, long loginUserId) {
        Intent intent = new Intent(activity, YYHSplashActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_LOGIN_USER_ID, loginUserId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "yyh_activity_splash"));
        // With no account, the greeting view keeps its layout text, but the page still closes on
        // time.
        Account account = AccountHelper.getAccount();
        if (account != null) {
            String name = TextUtils.isEmpty(account.nickName) ? account.userName : account.nickName;
            TextView welcome = (TextView) findViewById(ResourceUtil.getId(this, "yyh_text_splash_welcome"));
            welcome.setText(getString(ResourceUtil.getStringId(this, "yyh_text_splash_welcome"), name));
        }
        // The Handler is created on the main thread in onCreate, so finish runs there. Nothing
        // removes the callback, so it fires even if the page was closed earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_TIME_MS);
    }
}

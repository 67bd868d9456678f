/*
 * Personal-center page. It sends five clickable views to one listener and fills the nickname, user
 * name and balance from the stored account on every resume. Clicks lead to recharge, gifts, the
 * authentication dialog, logout or back. Because the account is read in onResume rather than
 * onCreate, values changed on a page opened from here show when the user returns.
 */
package com.selrovan.usersdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.account.AccountHelper;
import app.dialog.AuthenticationDialog;
import app.util.ResourceUtil;

import com.selrovan.usersdk.model.Account;

/**
 * 个人中心
 */
public class YYHCenterActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        // startPage adds the new-task flag when the caller passes a non-Activity context.
        startPage(context, new Intent(context, YYHCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "yyh_activity_center"));
        // Each of these views must exist in yyh_activity_center, because the result of
        // findViewById is used without a null check.
        String[] clickable = {"yyh_layout_back", "yyh_btn_center_recharge", "yyh_layout_center_gift",
                "yyh_layout_center_auth", "yyh_btn_center_logout"};
        for (String name : clickable) {
            findViewById(ResourceUtil.getId(this, name)).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Account account = AccountHelper.getAccount();
        // With no account the page closes instead of showing empty fields.
        if (account == null) {
            finish();
            return;
        }
        // A null or empty nickname falls back to the user name.
        String nickName = TextUtils.isEmpty(account.nickName) ? account.userName : account.nickName;
        setText("yyh_text_center_nickname", nickName);
        setText("yyh_text_center_username", account.userName);
        // The balance is the format argument of the yyh_text_balance string.
        setText("yyh_text_center_balance", getString(ResourceUtil.getStringId(this, "yyh_text_balance"), account.balance));
    }

    private void setText(String viewName, String text) {
        ((TextView) findViewById(ResourceUtil.getId(this, viewName))).setText(text);
    }

    @Override
    public void onClick(View v) {
        // Ids come from ResourceUtil at run time and are not constants, so a switch cannot be used
        // and each branch looks its id up again.
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "yyh_layout_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "yyh_btn_center_recharge")) {
            startActivity(new Intent(this, YYHChargeActivity.class));
        } else if (id == ResourceUtil.getId(this, "yyh_layout_center_gift")) {
            YYHGiftActivity.launch(this);
        } else if (id == ResourceUtil.getId(this, "yyh_layout_center_auth")) {
            new AuthenticationDialog(this, false).show();
        } else if (id == ResourceUtil.getId(this, "yyh_btn_center_logout")) {
            // The page closes right after logout.
            AccountHelper.logout(this);
            finish();
        }
    }
}

/*
 * Base class of the SDK pages; it owns one progress dialog per activity and a helper that starts
 * pages from any Context. showProgress creates the dialog on first use and afterwards only swaps
 * its text. hideProgress dismisses it, and subclasses pair the two around their requests.
 */
package com.selrovan.usersdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import app.util.ResourceUtil;

/**
 * SDK 页面的基类, 提供进度框
 */
public class BaseActivity extends FragmentActivity {

    private Dialog progressDialog;

    /** 非 Activity 的 context 需要加上新任务标志 */
    static void startPage(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK or Android
        // throws. setFlags replaces any flags the intent already had.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, ResourceUtil.getStyleId(this, "YYHDialogTheme"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(this, "yyh_dialog_progress"));
            // The dialog is not cancelable, so the back key cannot hide it; only hideProgress
            // does.
            progressDialog.setCancelable(false);
        }
        TextView textView = (TextView) progressDialog.findViewById(ResourceUtil.getId(this, "yyh_text_dialog_progress"));
        textView.setText(text);
        // A finishing activity must not attach a new window, because it would leak once the
        // activity is gone. The text is still updated.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void showLoading() {
        showProgress(ResourceUtil.getString(this, "yyh_text_progress_loading"));
    }

    public void hideProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Shows a message dialog with a title, HTML content and an optional link, which callers fill
 * through chainable setters that hide each part when given an empty value. Back and outside
 * touches cannot cancel it; the close area dismisses it. When built with showNotice true, a
 * checkbox is shown and, on close, the opposite of its checked state is stored under a preference
 * key. A link click builds a view intent for the URL and shows a toast when startIntent reports
 * that no activity was started.
 */
package app.dialog;

import app.util.LayoutUtils;
import app.util.ResourceUtil;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.account.PreferenceUtils;

import com.yyh.sdk.YYHSDKAPI;

import java.util.List;

public class MessageDialog extends Dialog {

    private boolean showNotice;
    private TextView contentView;
    private TextView linkView;
    private TextView titleView;
    private CheckBox ignoreCheckBox;

    public MessageDialog(Context context, boolean showNotice) {
        super(context, ResourceUtil.getStyleId(context, "YYHDialogTheme"));
        this.showNotice = showNotice;
        View view = createView();
        // Fractions for LayoutUtils.getLayoutParams: about 0.889 by 0.389 by default, and about
        // 0.556 by 0.722 in sensor landscape.
        double w = 320.0 / 360;
        double h = 140.0 / 360;
        if (YYHSDKAPI.cpInfo.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            w = 200.0 / 360;
            h = 260.0 / 360;
        }
        addContentView(view, LayoutUtils.getLayoutParams(context, w, h));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View createView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "yyh_message_dialog"), null);
        contentView = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "yyh_text_message_dialog_content"));
        titleView = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "yyh_text_message_dialog_title"));
        linkView = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "yyh_text_message_dialog_link"));
        ignoreCheckBox = (CheckBox) view.findViewById(ResourceUtil.getId(getContext(), "yyh_checkbox_message_dialog_ignore"));
        view.findViewById(ResourceUtil.getId(getContext(), "yyh_layout_message_dialog_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNotice) {
                    // Stores the inverse of the box, so checking it stores false; when showNotice
                    // is false nothing is written.
                    PreferenceUtils.putBoolean(getContext(), "key_if_show_cp_notification_dialog", !ignoreCheckBox.isChecked());
                }
                dismiss();
            }
        });

        // Lets links inside the HTML set by setContent respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        if (showNotice) {
            ignoreCheckBox.setVisibility(View.VISIBLE);
        } else {
            ignoreCheckBox.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns true only when at least one activity resolves and startActivity does not throw
     * ActivityNotFoundException, otherwise false. A context that is not an activity gets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from outside an
     * activity.
     */
    private boolean startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos != null) {
            if (resolveInfos.size() > 0) {
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public MessageDialog setContent(String content) {
        // The view is null only if the layout lacked its id, and the call then does nothing.
        if (null == contentView) {
            return this;
        }
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            // Content is parsed as HTML, so tags are rendered rather than shown as text.
            contentView.setText(Html.fromHtml(content));
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MessageDialog setLinkUrl(String url) {
        if (null == linkView) {
            return this;
        }

        if (TextUtils.isEmpty(url)) {
            linkView.setVisibility(View.GONE);
        } else {
            // Each call replaces the previous click handler, so the last non-empty URL is the one
            // opened.
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (!startIntent(getContext(), intent)) {
                        ToastUtils.showToast(getContext(), ResourceUtil.getStringId(getContext(), "yyh_toast_jump_failed"));
                    }
                }
            });
            linkView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) and fills the layout's own
     * title view instead of the window title.
     */
    public MessageDialog setTitle(String title) {
        if (null == titleView) {
            return this;
        }

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }
}

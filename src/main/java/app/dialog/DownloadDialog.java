/*
 * Shows a non-cancellable prompt with a submit button and a close area. Submit opens a store web
 * page in whatever app handles a VIEW intent; close just dismisses. Title, message and button text
 * are set afterwards through the setters, which use the views that createView stores during
 * construction. If no app can open the page a toast is shown, and the dialog is dismissed on
 * submit either way.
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yyh.sdk.YYHSDKAPI;

import java.util.List;

public class DownloadDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView submitButton;

    public DownloadDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "YYHDialogTheme"));

        View v = createView();
        double width, height;

        // The values are fractions passed to LayoutUtils. Portrait gives width 640/720 ≈ 0.889 and
        // height 280/720 ≈ 0.389; landscape gives 320/720 ≈ 0.444 and 280/360 ≈ 0.778.
        if (YYHSDKAPI.cpInfo.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            width = 320 / 720d;
            height = 280 / 360d;
        } else {
            width = 640 / 720d;
            height = 280 / 720d;
        }
        setContentView(v, LayoutUtils.createLayoutParams(activity, width, height));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "yyh_dialog_download"), null);
        root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_layout_download_dialog_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView = (TextView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_text_download_dialog_title"));
        messageView = (TextView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_text_download_dialog_message"));
        submitButton = (TextView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_button_download_dialog_submit"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.appstore.example/"));

                if (!startIntent(getContext(), intent)) {
                    ToastUtils.showResource(getContext(), ResourceUtil.getStringId(getContext(), "yyh_toast_download_jump_failed"));
                }

                // The dialog is dismissed whether or not the page opened.
                dismiss();
            }
        });
        return root;
    }

    /**
     * getContext() of a themed Dialog is a ContextThemeWrapper, not the Activity, so
     * FLAG_ACTIVITY_NEW_TASK is normally added here. Starting an activity from a non-Activity
     * context needs that flag. The intent is resolved first, so a missing handler returns false
     * instead of throwing. ActivityNotFoundException is still caught in case the start fails.
     */
    private boolean startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);

        if (infos != null) {
            if (infos.size() <= 0) {
                return false;
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * These setters need the view fields that the constructor fills through createView, so they
     * only work on a constructed dialog.
     */
    public void setSubmitText(String text) {
        submitButton.setText(text);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }
}

/*
 * Shows a form in a dialog whose title, submit button text and help line are picked by an integer
 * mode, and the same mode is handed to the form view. Pressing submit asks the form to check its
 * input and, only when a listener is set and the check passes, passes the button and form to
 * FormClickListener.onSubmit. Back and outside touches cannot cancel the dialog, so the close area
 * or the caller's own dismiss are the only ways out. setListener can be called after construction
 * because the click handler reads the field when clicked.
 */
package app.dialog;

import app.util.LayoutUtils;
import app.util.ResourceUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovan.usersdk.widget.WidgetYYHFormView;
import com.yyh.sdk.YYHSDKAPI;

public class FormDialog extends Dialog {

    private FormClickListener listener;
    private int mode;

    public FormDialog(Activity context, int mode) {
        super(context, ResourceUtil.getStyleId(context, "YYHDialogTheme"));
        this.mode = mode;
        View view = createView();
        // Offsets and size fractions for LayoutUtils.getLayoutParams: left 0, top 260 and about
        // 0.889 by 0.361 by default; sensor landscape switches to left 320, top 0 and 0.45 by
        // 0.71.
        int left = 0;
        int top = 260;
        double w = 320.0 / 360;
        double h = 130.0 / 360;
        if (YYHSDKAPI.cpInfo.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            left = 320;
            top = 0;
            w = 0.45;
            h = 0.71;
        }
        addContentView(view, LayoutUtils.getLayoutParams(context, w, h, left, top));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private View createView() {
        View content = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "yyh_widget_dialog"), null);
        final WidgetYYHFormView form = (WidgetYYHFormView) content.findViewById(ResourceUtil.getId(getContext(), "yyh_view_widget_dialog_content"));
        final TextView submitBtn = (TextView) content.findViewById(ResourceUtil.getId(getContext(), "yyh_button_widget_dialog_submit"));
        TextView title = (TextView) content.findViewById(ResourceUtil.getId(getContext(), "yyh_text_widget_dialog_title"));
        ViewGroup layoutClose = (ViewGroup) content.findViewById(ResourceUtil.getId(getContext(), "yyh_layout_widget_dialog_close"));
        TextView desc = (TextView)content.findViewById(ResourceUtil.getId(getContext(), "yyh_text_widget_dialog_help_qq"));

        // other use types keep the texts and help line of the layout
        switch (mode) {
            // Modes 1 and 2 set the two bind texts, 3 verifies a phone, 4 modifies and 5 sets a
            // password; only mode 3 shows the help line.
            case 1:
                title.setText(ResourceUtil.getStringId(title.getContext(), "yyh_title_form_bind_phone"));
                submitBtn.setText(ResourceUtil.getStringId(submitBtn.getContext(), "yyh_btn_form_confirm_bind"));
                desc.setVisibility(View.GONE);
                break;
            case 2:
                title.setText(ResourceUtil.getStringId(title.getContext(), "yyh_title_form_bind_new_phone"));
                submitBtn.setText(ResourceUtil.getStringId(submitBtn.getContext(), "yyh_btn_form_confirm_bind"));
                desc.setVisibility(View.GONE);
                break;
            case 3: {
                title.setText(ResourceUtil.getStringId(title.getContext(), "yyh_title_form_verify_phone"));
                submitBtn.setText(ResourceUtil.getStringId(submitBtn.getContext(), "yyh_btn_form_verify_phone"));
                String qqPrefix = getContext().getString(ResourceUtil.getStringId(getContext(), "yyh_text_help_qq_prefix"));
                String qqStr = getContext().getString(ResourceUtil.getStringId(getContext(), "yyh_text_help_qq"));
                // the help contact after the prefix is shown in blue
                Spannable spanText = new SpannableStringBuilder(qqPrefix).append(qqStr);
                // The colour runs from the end of the prefix to the end of the joined text; with a
                // 5-character prefix and a 9-character contact it covers characters 5 to 14.
                spanText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(getContext(), "yyh_blue")), qqPrefix.length(), spanText.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                desc.setText(spanText);
                desc.setVisibility(View.VISIBLE);
                break;
            }
            case 5:
                title.setText(ResourceUtil.getStringId(title.getContext(), "yyh_title_form_set_password"));
                submitBtn.setText(ResourceUtil.getStringId(submitBtn.getContext(), "yyh_btn_form_confirm_set"));
                desc.setVisibility(View.GONE);
                break;
            case 4:
                title.setText(ResourceUtil.getStringId(title.getContext(), "yyh_title_form_modify_password"));
                submitBtn.setText(ResourceUtil.getStringId(submitBtn.getContext(), "yyh_btn_form_confirm_modify"));
                desc.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Runs after the switch, so a mode without a case still reaches the form, with the
        // layout's default texts.
        form.setUseType(mode);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing, not even the input check.
                if (null != listener) {
                    if (form.checkInput()) {
                        listener.onSubmit(v, form);
                    }
                }
            }
        });
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return content;
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public FormDialog setListener(FormClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Receives the clicked submit button and the form whose checkInput has just succeeded.
     */
    public interface FormClickListener {
        void onSubmit(View containerView, WidgetYYHFormView form);
    }
}

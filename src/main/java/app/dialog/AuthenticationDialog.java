/*
 * Shows a real-name verification dialog for the signed-in account and submits the typed name and
 * ID-card number. The constructor reads the account from AccountHelper, inflates and sets up the
 * view, and sizes it by screen orientation. An account that is already verified sees its stored
 * data read-only, with submit hidden. An unverified account with no phone must first pass a
 * captcha check for the typed phone; success leads through submitWithoutPhone to
 * submitAuthentication. With a phone on file, submitForm goes straight to submitAuthentication.
 * Progress, success and cancel go to the optional Listener, and a successful response replaces the
 * stored account.
 */
package app.dialog;

import app.net.CaptchaCheckRequest;
import app.net.RealNameAuthRequest;
import app.util.InputValidator;
import app.util.LayoutUtils;
import app.util.ResourceUtil;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.account.AccountHelper;
import app.net.request.ResponseCallback;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ApiResponse;
import com.selrovan.usersdk.model.ApiResult;
import com.selrovan.usersdk.ui.YYHWebActivity;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.selrovan.usersdk.widget.VoiceCaptchaView;
import com.yyh.sdk.YYHSDKAPI;

public class AuthenticationDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional. Every use checks it for null, so the dialog works without one.
     */
    private Listener listener;
    private Account account;
    private EditText phoneInput;
    private CaptchaEditText captchaInput;
    /**
     * When true, the close area is hidden and a cancel text is shown in its place.
     */
    private boolean hideClose;

    public AuthenticationDialog(Activity activity, boolean hideClose) {
        super(activity, ResourceUtil.getStyleId(activity, "YYHDialogTheme"));

        // With no account the constructor returns before any content is added, leaving account and
        // every view field null.
        account = AccountHelper.getAccount();
        if (account == null) {
            return;
        }

        // Must be set before createView runs, because createView picks close or cancel from it.
        this.hideClose = hideClose;

        View v = createView();
        double width, height;
        int fixedWidth, fixedHeight;

        // Landscape passes width as a fraction of 720 and height as a fraction of 360, with
        // fixedWidth 320. Portrait passes fractions of 720 for both, with a fixed height. Verified
        // accounts get smaller heights because their captcha, voice and submit views are hidden.
        // Example, portrait and unverified: width 640/720 ≈ 0.889, height 310/720 ≈ 0.431,
        // fixedHeight 300.
        if (YYHSDKAPI.cpInfo.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            height = (account.isRealNameAuthentication() ? 230 : 300) / 360d;
            fixedHeight = 0;
            fixedWidth = 320;
            width = 320 / 720d;
        } else {
            height = (account.isRealNameAuthentication() ? 240 : 310) / 720d;
            fixedHeight = account.isRealNameAuthentication() ? 230 : 300;
            fixedWidth = 0;
            width = 640 / 720d;
        }
        addContentView(v, LayoutUtils.createSizedLayoutParams(activity, width, height, fixedWidth, fixedHeight));
        // Neither back nor an outside touch closes the dialog. It closes through the close area, a
        // successful submit, or code reacting to onCancel.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    //保留前3位和后4位，中间用*代替
    private String maskNumber(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        int prefix = 3;
        int suffix = 4;
        int show = prefix + suffix;
        // Strings of seven characters or fewer come back unchanged. Example: "12345678901" (11
        // characters) keeps "123", adds 11-4-3=4 stars and ends with "8901", giving "123****8901".
        if (s.length() > show) {
            StringBuilder stringBuilder = new StringBuilder(s.substring(0, prefix));
            for (int i = 0; i < (s.length() - suffix - prefix); i++) {
                stringBuilder.append("*");
            }
            stringBuilder.append(s.substring(s.length() - suffix));
            s = stringBuilder.toString();
        }
        return s;
    }

    /**
     * Checks the captcha typed for the entered phone before the real-name request. submitForm
     * takes this path only when the account has no phone. An empty result from either
     * InputValidator call stops here, before any request.
     */
    private void sendCaptcha() {
        String phone = InputValidator.getPhone(phoneInput);
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        String captcha = InputValidator.getCaptcha(captchaInput);
        if (TextUtils.isEmpty(captcha)) {
            return;
        }

        if (null != listener) {
            listener.onLoadingStart();
        }
        new CaptchaCheckRequest(getContext(), phone, 2, captcha, new ResponseCallback() {
            @Override
            public void onError(final Exception e) {
                if (listener != null) {
                    listener.onLoadingEnd();
                }
                ToastUtils.showResource(getContext(), ResourceUtil.getStringId(getContext(), "yyh_toast_request_error"));
            }

            @Override
            public void onSuccess(final String result) {
                if (listener != null) {
                    listener.onLoadingEnd();
                }

                ApiResult res = ApiResult.parse(result);
                // A passed check goes straight on to the real-name submission. Otherwise the
                // server's message is shown, or a default wrong-captcha text when that message is
                // empty.
                if (res.isSuccess()) {
                    submitWithoutPhone();
                } else {
                    String message;
                    if (!TextUtils.isEmpty(res.getMessage())) {
                        message = res.getMessage();
                    } else {
                        message = getContext().getString(ResourceUtil.getStringId(getContext(), "yyh_toast_captcha_wrong"));
                    }
                    ToastUtils.show(getContext(), message);
                }
            }
        }).send();
    }

    private EditText nameInput;
    private EditText idCardInput;

    /**
     * Sends the name and ID card with the account ticket. Both callbacks end loading. On success
     * the returned account replaces the stored one, the listener is told and the dialog is
     * dismissed. On failure a toast is shown and the dialog stays open for another try.
     */
    private void submitAuthentication(String name, String idCard) {
        new RealNameAuthRequest(getContext(), account.ticket, name, idCard, new ResponseCallback() {
            @Override
            public void onError(final Exception e) {
                if (listener != null) {
                    listener.onLoadingEnd();
                }
                ToastUtils.showResource(getContext(), ResourceUtil.getStringId(getContext(), "yyh_toast_request_error"));
            }

            @Override
            public void onSuccess(final String result) {
                if (listener != null) {
                    listener.onLoadingEnd();
                }

                ApiResponse<Account> res = Account.parseResponse(result);
                // A null parse result, a failure flag or missing data all count as failure.
                if (res != null && res.isSuccess() && res.data != null) {
                    AccountHelper.setAccount(getContext(), res.data);
                    ToastUtils.showResource(getContext(), ResourceUtil.getStringId(getContext(), "yyh_toast_authentication_success"));
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    dismiss();
                } else {
                        String message;
                        if (res == null || TextUtils.isEmpty(res.getMessage())) {
                            message = getContext().getString(ResourceUtil.getStringId(getContext(), "yyh_toast_authentication_failed"));
                        } else {
                            message = res.getMessage();
                        }
                        ToastUtils.show(getContext(), message);
                }
            }
        }).send();
    }

    /**
     * Inflates the layout and keeps the input fields that the submit paths read later. It runs
     * from the constructor after account and hideClose are set, because both decide which views
     * are shown.
     */
    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "yyh_widget_authentication_dialog"), null);
        ViewGroup closeLayout = (ViewGroup) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_layout_authentication_dialog_close"));
        TextView submitButton = (TextView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_button_authentication_dialog_submit"));

        phoneInput = (EditText) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_edit_authentication_dialog_phone"));
        captchaInput = (CaptchaEditText) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_edit_authentication_dialog_captcha"));
        nameInput = (EditText) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_edit_authentication_dialog_name"));
        idCardInput = (EditText) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_edit_authentication_dialog_idcard"));
        VoiceCaptchaView voiceView = (VoiceCaptchaView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_view_authentication_dialog_voice"));
        TextView qqText = (TextView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_text_authentication_dialog_help_qq"));
        TextView cancelText = (TextView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_text_authentication_dialog_cancel"));

        TextView officialText = (TextView) root.findViewById(ResourceUtil.getViewId(getContext(), "yyh_text_authentication_dialog_official"));


        if (hideClose) {
            closeLayout.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
        } else {
            closeLayout.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
        }

        captchaInput.setSendChannel(1);
        captchaInput.setUsage(4);
        captchaInput.setVoiceCaptchaView(voiceView);
        // The captcha widget reads the phone through this callback, so it gets whatever phone is
        // in the field at that moment.
        captchaInput.setCallback(new CaptchaEditText.Callback() {
            @Override
            public String getPhone() {
                return InputValidator.getPhone(phoneInput);
            }
        });

        // Verified: phone, name and ID card are shown read-only, with the phone and ID card
        // masked; captcha, voice, submit and help views are hidden. Unverified with a phone on
        // file: the phone is masked and locked, and the captcha views are hidden, since submitForm
        // skips the captcha for such accounts. Unverified without a phone: every field stays
        // editable.
        if (account.isRealNameAuthentication()) {
            if (!TextUtils.isEmpty(account.phone)) {
                phoneInput.setText(maskNumber(account.phone));
            } else {
                phoneInput.setVisibility(View.GONE);
            }

            phoneInput.setEnabled(false);
            phoneInput.setFocusable(false);
            nameInput.setText(account.name);
            nameInput.setEnabled(false);
            nameInput.setFocusable(false);
            idCardInput.setText(maskNumber(account.idcard));
            idCardInput.setEnabled(false);
            idCardInput.setFocusable(false);

            captchaInput.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            qqText.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(account.phone)) {
            phoneInput.setText(maskNumber(account.phone));
            phoneInput.setEnabled(false);
            phoneInput.setFocusable(false);

            captchaInput.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
        }

        officialText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        return root;
    }

    /**
     * Name and ID card are checked first, so bad input stops before any captcha or network work.
     * Accounts with no phone branch to the captcha check, which reads and checks both fields again
     * once it passes.
     */
    private void submitForm() {
        String name = InputValidator.getName(nameInput);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        String idCard = InputValidator.getIdCard(idCardInput);
        if (TextUtils.isEmpty(idCard)) {
            return;
        }

        if (TextUtils.isEmpty(account.phone)) {
            sendCaptcha();
            return;
        }

        if (listener != null) {
            listener.onLoadingStart();
        }
        submitAuthentication(name, idCard);
    }

    /**
     * Runs after a passed captcha check. It reads the fields again, so edits made during the
     * captcha request are what gets sent. It starts no loading of its own.
     */
    private void submitWithoutPhone() {
        String name = InputValidator.getName(nameInput);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        String idCard = InputValidator.getIdCard(idCardInput);
        if (TextUtils.isEmpty(idCard)) {
            return;
        }

        submitAuthentication(name, idCard);
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public AuthenticationDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(getContext(), "yyh_layout_authentication_dialog_close")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getViewId(getContext(), "yyh_button_authentication_dialog_submit")) {
            submitForm();
        } else if (v.getId() == ResourceUtil.getViewId(getContext(), "yyh_text_authentication_dialog_cancel")) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == ResourceUtil.getViewId(getContext(), "yyh_text_authentication_dialog_official")) {
            YYHWebActivity.launch(getContext(),
                    "http://promo.appstore.example/backend-web/jump/nppa",
                    getContext().getString(ResourceUtil.getStringId(getContext(), "yyh_text_authentication_link")));
        }
    }

    public interface Listener {
        void onSuccess();

        void onLoadingStart();

        void onLoadingEnd();

        void onCancel();
    }
}

/*
 * Compound widget made of a captcha input and a get-captcha button, inflated from
 * yyh_widget_captcha_edit into itself. A click on the button, or on a VoiceCaptchaView wired in
 * with setVoiceCaptchaView, asks the Callback for a phone number. It then sends a
 * CaptchaSendRequest with the chosen channel and the usage set earlier. Only failures give
 * feedback: either the server's message or a generic error toast.
 */
package com.selrovan.usersdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.net.CaptchaSendRequest;
import app.net.request.ResponseCallback;
import app.util.ResourceUtil;
import app.util.ToastUtils;

import com.selrovan.usersdk.model.ApiResult;

/**
 * 验证码输入框和获取验证码按钮
 */
public class CaptchaEditText extends LinearLayout {

    /** 语音验证码的发送渠道 */
    private static final int CHANNEL_VOICE = 2;

    private EditText input;
    /**
     * Channel for the text button; it stays 0 until setSendChannel is called.
     */
    private int sendChannel;
    /**
     * Sent with every request; it stays 0 until setUsage is called.
     */
    private int usage;
    private Callback callback;

    public CaptchaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 输入框与按钮等高, 顶端对齐而非按基线对齐
        setBaselineAligned(false);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yyh_widget_captcha_edit"), this, true);
        input = (EditText) findViewById(ResourceUtil.getId(context, "yyh_edit_input_captcha"));
        findViewById(ResourceUtil.getId(context, "yyh_btn_get_captcha")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendChannel is read at click time, so a later setSendChannel takes effect
                // without rewiring.
                sendCaptcha(sendChannel);
            }
        });
    }

    public void setSendChannel(int sendChannel) {
        this.sendChannel = sendChannel;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    public void setVoiceCaptchaView(VoiceCaptchaView voiceView) {
        // This replaces any click listener the voice view had. The voice entry always sends with
        // CHANNEL_VOICE, whatever sendChannel is.
        voiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCaptcha(CHANNEL_VOICE);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public String getText() {
        return input.getText().toString();
    }

    /** 没有手机号时不发送 */
    private void sendCaptcha(int channel) {
        // The phone is asked for on each send, so it reflects the current input. Having no
        // callback counts as having no phone, and nothing is sent, without any message.
        String phone = callback == null ? null : callback.getPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        new CaptchaSendRequest(getContext(), phone, channel, usage, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ApiResult result = ApiResult.parse(response);
                // A successful send gives no feedback here; a null parse result is handled as a
                // failure.
                if (result == null || !result.isSuccess()) {
                    showError(result);
                }
            }

            @Override
            public void onError(Exception error) {
                showError(null);
            }
        }).send();
    }

    private void showError(ApiResult result) {
        // The server's own message is shown when it is non-empty. Otherwise, and on a network
        // error, the generic yyh_toast_request_error text is shown.
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            ToastUtils.show(getContext(), result.getMessage());
        } else {
            ToastUtils.showToast(getContext(), ResourceUtil.getStringId(getContext(), "yyh_toast_request_error"));
        }
    }

    public interface Callback {
        String getPhone();
    }
}

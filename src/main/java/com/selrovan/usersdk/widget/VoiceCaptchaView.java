/*
 * A TextView subclass with no behaviour of its own; layouts declare the voice-captcha entry by
 * this type, and CaptchaEditText sets its click.
 */
package com.selrovan.usersdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 语音验证码入口, 点击由 CaptchaEditText 设置
 */
public class VoiceCaptchaView extends TextView {

    public VoiceCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

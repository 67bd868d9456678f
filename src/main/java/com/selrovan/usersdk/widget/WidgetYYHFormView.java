/*
 * Form widget that holds every input the phone and password forms need. setUseType shows only the
 * fields of the chosen form, and checkInput validates only the visible ones. The constructor links
 * the voice view to the captcha widget and gives it a phone supplier, so captcha sending reads
 * whichever phone field is shown.
 */
package com.selrovan.usersdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.InputValidator;
import app.util.ResourceUtil;

/**
 * 表单: 1 绑定手机, 2 绑定新手机, 3 验证手机, 4 修改密码, 5 设置密码
 */
public class WidgetYYHFormView extends LinearLayout {

    private EditText phoneEdit;
    private EditText newPhoneEdit;
    private CaptchaEditText captchaEdit;
    private VoiceCaptchaView voiceView;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText passwordEdit;

    public WidgetYYHFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yyh_widget_form"), this, true);
        phoneEdit = (EditText) findViewById(ResourceUtil.getId(context, "yyh_edit_widget_form_phone"));
        newPhoneEdit = (EditText) findViewById(ResourceUtil.getId(context, "yyh_edit_widget_form_newPhone"));
        captchaEdit = (CaptchaEditText) findViewById(ResourceUtil.getId(context, "yyh_edit_widget_form_captcha"));
        voiceView = (VoiceCaptchaView) findViewById(ResourceUtil.getId(context, "yyh_view_widget_form_voiceCaptcha"));
        oldPasswordEdit = (EditText) findViewById(ResourceUtil.getId(context, "yyh_edit_widget_form_oldPassword"));
        newPasswordEdit = (EditText) findViewById(ResourceUtil.getId(context, "yyh_edit_widget_form_newPassword"));
        passwordEdit = (EditText) findViewById(ResourceUtil.getId(context, "yyh_edit_widget_form_password"));
        captchaEdit.setVoiceCaptchaView(voiceView);
        captchaEdit.setCallback(new CaptchaEditText.Callback() {
            @Override
            public String getPhone() {
                // When phoneEdit is gone, as for type 2, the new-phone field supplies the number.
                return InputValidator.getPhone(phoneEdit.getVisibility() == VISIBLE ? phoneEdit : newPhoneEdit);
            }
        });
    }

    public void setUseType(int type) {
        // Types map to fields as follows: 1 shows phone and captcha, 2 shows new phone and
        // captcha, 3 shows phone and captcha, 4 shows old and new password, and 5 shows password.
        // The voice entry follows the captcha. Any other value, such as 0 or 6, hides every field.
        boolean phone = type == 1 || type == 3;
        boolean newPhone = type == 2;
        boolean captcha = type >= 1 && type <= 3;
        show(phoneEdit, phone);
        show(newPhoneEdit, newPhone);
        show(captchaEdit, captcha);
        show(voiceView, captcha);
        show(oldPasswordEdit, type == 4);
        show(newPasswordEdit, type == 4);
        show(passwordEdit, type == 5);
    }

    private static void show(View view, boolean visible) {
        // GONE rather than INVISIBLE, so hidden fields take no space.
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 对显示的输入项逐一校验, 全部通过时为 true */
    public boolean checkInput() {
        // Checks run in field order and stop at the first empty result. If setUseType got a value
        // outside 1 to 5, nothing is visible and the method returns true.
        if (phoneEdit.getVisibility() == VISIBLE && TextUtils.isEmpty(InputValidator.getPhone(phoneEdit))) {
            return false;
        }
        if (newPhoneEdit.getVisibility() == VISIBLE && TextUtils.isEmpty(InputValidator.getPhone(newPhoneEdit))) {
            return false;
        }
        if (captchaEdit.getVisibility() == VISIBLE && TextUtils.isEmpty(InputValidator.getCaptcha(captchaEdit))) {
            return false;
        }
        // For type 4 both the old and the new password must pass; for type 5 only passwordEdit is
        // visible.
        EditText[] passwords = {oldPasswordEdit, newPasswordEdit, passwordEdit};
        for (EditText edit : passwords) {
            if (edit.getVisibility() == VISIBLE && TextUtils.isEmpty(InputValidator.getPassword(edit))) {
                return false;
            }
        }
        return true;
    }
}

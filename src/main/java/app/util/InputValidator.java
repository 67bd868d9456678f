/*
 * Each getter trims one field and passes the text, with the result of its own test, to check. Only
 * check shows a toast, using the hint string of the failing field.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.selrovan.usersdk.widget.CaptchaEditText;

/**
 * 校验输入, 通过时返回去掉首尾空白的文本, 否则提示该项的 hint 并返回 null
 */
public class InputValidator {

    private static String check(Context context, String text, boolean valid, String hintName) {
        if (valid) {
            return text;
        }
        ToastUtils.showToast(context, ResourceUtil.getStringId(context, hintName));
        return null;
    }

    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    public static String getPhone(EditText edit) {
        String phone = text(edit);
        // The whole string must be 1 followed by ten digits: "12345678901" passes, while
        // "02345678901" or a number with a "+" prefix fails.
        return check(edit.getContext(), phone, phone.matches("1\\d{10}"), "yyh_hint_authentication_phone");
    }

    public static String getName(EditText edit) {
        String name = text(edit);
        return check(edit.getContext(), name, !TextUtils.isEmpty(name), "yyh_hint_authentication_name");
    }

    public static String getIdCard(EditText edit) {
        String idCard = text(edit);
        // Either 15 digits, or 17 digits followed by a digit or an uppercase X. For example
        // "12345678901234567X" passes and the same with a lowercase x fails. Only this shape is
        // tested.
        return check(edit.getContext(), idCard, idCard.matches("\\d{15}|\\d{17}[\\dX]"), "yyh_hint_authentication_idcard");
    }

    public static String getCaptcha(CaptchaEditText edit) {
        // CaptchaEditText is read through its own getText, whose result is trimmed directly here.
        String captcha = edit.getText().trim();
        return check(edit.getContext(), captcha, !TextUtils.isEmpty(captcha), "yyh_hint_captcha_input");
    }

    public static String getPassword(EditText edit) {
        String password = text(edit);
        // Length must be 6 to 16 inclusive after trimming, with any characters: "abc12" (5) fails
        // and "abc123" (6) passes.
        return check(edit.getContext(), password, password.length() >= 6 && password.length() <= 16,
                "yyh_hint_form_password");
    }
}

/*
 * Asks user/captcha.json to check the captcha entered for a phone number. The annotated fields
 * become form parameters, and method is fixed to "check_captcha".
 */
package app.net;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class CaptchaCheckRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "check_captcha";

    @ParamName("phone")
    private String phone;

    @ParamName("type")
    private int type;

    @ParamName("captcha")
    private String captcha;

    public CaptchaCheckRequest(Context context, String phone, int type, String captcha, ResponseCallback listener) {
        // Field initializers such as method, and these assignments, run only after super returns,
        // so they are still unset while the super constructor runs.
        super(context, "user/captcha.json", listener);
        this.phone = phone;
        this.type = type;
        this.captcha = captcha;
    }
}

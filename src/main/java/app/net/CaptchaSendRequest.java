/*
 * Asks user/captcha.json to send a captcha to a phone number. channel and usage are passed through
 * as plain integers, and method is fixed to "send_captcha".
 */
package app.net;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class CaptchaSendRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "send_captcha";

    @ParamName("phone")
    private String phone;

    @ParamName("channel")
    private int channel;

    @ParamName("usage")
    private int usage;

    public CaptchaSendRequest(Context context, String phone, int channel, int usage, ResponseCallback listener) {
        // Shares its path with CaptchaCheckRequest, so only the method parameter tells the two
        // calls apart.
        super(context, "user/captcha.json", listener);
        this.phone = phone;
        this.channel = channel;
        this.usage = usage;
    }
}

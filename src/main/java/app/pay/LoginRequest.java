/*
 * Posts a stored ticket with method "login" to user/account.json. The ticket is the only
 * credential sent.
 */
package app.pay;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class LoginRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "login";

    @ParamName("ticket")
    private String ticket;

    public LoginRequest(Context context, String ticket, ResponseCallback listener) {
        super(context, "user/account.json", listener);
        this.ticket = ticket;
    }
}

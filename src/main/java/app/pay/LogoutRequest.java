/*
 * Posts a ticket with method "logout" to user/account.json. AccountSync.logout clears the local
 * account only when the reply's code is 0.
 */
package app.pay;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class LogoutRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "logout";

    @ParamName("ticket")
    private String ticket;

    public LogoutRequest(Context context, String ticket, ResponseCallback listener) {
        super(context, "user/account.json", listener);
        this.ticket = ticket;
    }
}

/*
 * Posts method "upload_log" with a ticket to user/log.json. The ticket is the only parameter
 * besides method, so no log content goes with it.
 */
package app.pay;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class UploadLogRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "upload_log";

    @ParamName("ticket")
    private String ticket;

    public UploadLogRequest(Context context, String ticket, ResponseCallback listener) {
        super(context, "user/log.json", listener);
        this.ticket = ticket;
    }
}

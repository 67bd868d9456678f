/*
 * Reports a session to user/session.json by sending the ticket, a session id and an integer state
 * with method "session".
 */
package app.pay;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class SessionRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "session";

    @ParamName("ticket")
    private String ticket;

    @ParamName("session_id")
    private String sessionId;

    /**
     * Any int is accepted, since nothing here limits state to particular values.
     */
    @ParamName("state")
    private int state;

    public SessionRequest(Context context, String ticket, String sessionId, int state, ResponseCallback listener) {
        super(context, "user/session.json", listener);
        this.ticket = ticket;
        this.sessionId = sessionId;
        this.state = state;
    }
}

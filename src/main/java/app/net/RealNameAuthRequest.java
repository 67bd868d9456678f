/*
 * Submits a name and identity card number for real-name checking of the account behind a ticket.
 * It posts to user/account.json with method "real_name_auth".
 */
package app.net;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class RealNameAuthRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "real_name_auth";

    @ParamName("ticket")
    private String ticket;

    @ParamName("name")
    private String name;

    /**
     * Sent as "id_card" while the Java field is idCard, because the annotation value, not the
     * field name, names the parameter.
     */
    @ParamName("id_card")
    private String idCard;

    public RealNameAuthRequest(Context context, String ticket, String name, String idCard, ResponseCallback listener) {
        super(context, "user/account.json", listener);
        this.ticket = ticket;
        this.name = name;
        this.idCard = idCard;
    }
}

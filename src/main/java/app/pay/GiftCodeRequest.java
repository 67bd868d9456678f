/*
 * Asks gift/code.json for the code of one gift, identified by giftId, for an account ticket and a
 * package name. method is fixed to "gift_code".
 */
package app.pay;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class GiftCodeRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "gift_code";

    @ParamName("ticket")
    private String ticket;

    /**
     * The caller supplies this value; nothing here reads the package of the running app.
     */
    @ParamName("package_name")
    private String packageName;

    @ParamName("gift_id")
    private int giftId;

    public GiftCodeRequest(Context context, String ticket, String packageName, int giftId, ResponseCallback listener) {
        super(context, "gift/code.json", listener);
        this.ticket = ticket;
        this.packageName = packageName;
        this.giftId = giftId;
    }
}

/*
 * Fetches one page of gifts from gift/list.json for a ticket and a package name. start and size
 * set the page window, and method is fixed to "gift_list".
 */
package app.pay;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

@SuppressWarnings("FieldCanBeLocal")
public class GiftListRequest extends UserSdkRequest {

    @ParamName("method")
    private String method = "gift_list";

    @ParamName("ticket")
    private String ticket;

    @ParamName("package_name")
    private String packageName;

    /**
     * There is no bounds check here, so zero or negative start and size values go to the server
     * unchanged.
     */
    @ParamName("start")
    private int start;

    @ParamName("size")
    private int size;

    public GiftListRequest(Context context, String ticket, String packageName, int start, int size, ResponseCallback listener) {
        super(context, "gift/list.json", listener);
        this.ticket = ticket;
        this.packageName = packageName;
        this.start = start;
        this.size = size;
    }
}

/*
 * Builds a signed request to "app/bean.json" that charges an amount through a chosen payment
 * channel. Fields marked with ParamName become request parameters, and the constructor signs them
 * once they are filled in.
 */
package app.pay;

import app.util.SignUtil;
import app.util.ToastUtils;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

import java.security.GeneralSecurityException;

@SuppressWarnings("FieldCanBeLocal")
public class ChargeRequest extends UserSdkRequest {

    /**
     * These are the values expected for payType, which is copied into channel_id without a check.
     */
    public static final String PAY_ALIPAY_MOBILE = "ALIPAY_MOBILE";
    public static final String PAY_WX_MWEB = "WX_MWEB";

    @ParamName("method")
    private String method = "chargeAppBean";

    /** 支付类型, 如"WX_MWEB","ALIPAY_MOBILE" */
    @ParamName("channel_id")
    private String channelId;

    /** 充值数额 */
    @ParamName("amount")
    private int amount;

    @ParamName("sign")
    private String sign;

    @ParamName("user_name")
    private String userName;

    @ParamName("pay_source")
    private String paySource = "sdk";

    public ChargeRequest(Context context,
                         String userName,
                         int amount,
                         String payType,
                         ResponseCallback listener) throws GeneralSecurityException {
        super(context, "app/bean.json", listener);
        this.channelId = payType;
        this.amount = amount;
        this.userName = userName;

        // Keys are appended in alphabetical order as key=value pairs joined by "&", with no
        // separator after the last; for 600 through WX_MWEB for user bob the text is
        // amount=600&channel_id=WX_MWEB&method=chargeAppBean&pay_source=sdk&user_name=bob.
        StringBuilder signBuilder = new StringBuilder(256);
        signBuilder.append("amount")
                .append("=")
                .append(this.amount)
                .append("&");

        signBuilder.append("channel_id")
                .append("=")
                .append(this.channelId)
                .append("&");

        signBuilder.append("method")
                .append("=")
                .append(this.method)
                .append("&");

        signBuilder.append("pay_source")
                .append("=")
                .append(this.paySource)
                .append("&");

        signBuilder.append("user_name")
                .append("=")
                .append(this.userName);

        // The signature covers every parameter except sign itself, so changing a field after
        // construction makes it stop matching.
        this.sign = SignUtil.sign(signBuilder.toString(),
                SignUtil.decodeKey(ToastUtils.getSecret()));

    }
}

/*
 * Builds a signed "create_order" request to "cpapp/pay.json" that opens a payment order for a
 * goods item through a chosen payment channel. It carries the same goods and developer order
 * fields as ConsumeRequest, plus channel_id. The constructor copies these from the Goods object
 * and its arguments before signing.
 */
package app.pay;

import app.util.SignUtil;
import app.util.ToastUtils;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;
import android.text.TextUtils;

import com.selrovan.usersdk.model.Goods;

import java.security.GeneralSecurityException;

@SuppressWarnings("FieldCanBeLocal")
public class CreateOrderRequest extends UserSdkRequest {

	/**
	 * These are the values expected for channelId, though the constructor stores whatever string
	 * it is given.
	 */
	public static final String PAY_ALIPAY_MOBILE = "ALIPAY_MOBILE";
	public static final String PAY_WX_MWEB = "WX_MWEB";

	@ParamName("method")
	private String method = "create_order";

    /** 支付类型 */
	@ParamName("channel_id")
	private String channelId;

	/** 开发者设置的物品id */
	@ParamName("goods_id")
	private int goodsId;

	/** 开发者设置的物品名 */
	@ParamName("goods_name")
	private String goodsName;

	/** 开发者设置的物品描述 */
	@ParamName("goods_desc")
	private String goodsDesc;

	/** 消费数额 */
	@ParamName("amount")
	private int amount;

	/** 开发者订单id */
	@ParamName("cp_order_id")
	private String cpOrderId;

	/** 开发者支付透传信息 */
	@ParamName("cp_private_info")
	private String cpPrivateInfo;

	/** 异步支持的回调url */
	@ParamName("notify_url")
	private String notifyUrl;

	@ParamName("sign")
	private String sign;

	@ParamName("user_name")
	private String userName;

	public CreateOrderRequest(Context context,
                              String userName,
	                          Goods goods,
	                          String cpOrderId,
	                          String cpPrivateInfo,
	                          String notifyURL,
                              String channelId,
	                          ResponseCallback listener) throws GeneralSecurityException {
		super(context, "cpapp/pay.json", listener);
		this.channelId = channelId;
		this.goodsId = goods.id;
		this.goodsName = goods.name;
		this.goodsDesc = goods.description;
		this.amount = goods.amount;
		this.userName = userName;

		this.cpOrderId = cpOrderId;
		this.cpPrivateInfo = cpPrivateInfo;
		this.notifyUrl = notifyURL;

		// Keys are appended alphabetically as key=value pairs joined by "&", so channel_id falls
		// between amount and cp_order_id.
		StringBuilder signBuilder = new StringBuilder();

		signBuilder.append("amount")
				.append("=")
				.append(amount)
				.append("&");

        signBuilder.append("channel_id")
                .append("=")
                .append(channelId)
                .append("&");

		signBuilder.append("cp_order_id")
				.append("=")
				.append(cpOrderId)
				.append("&");

		// Optional values are left out of the signed text when null or empty, while their fields
		// are still assigned, as in ConsumeRequest.
		if (!TextUtils.isEmpty(cpPrivateInfo)) {
			signBuilder.append("cp_private_info")
					.append("=")
					.append(cpPrivateInfo)
					.append("&");
		}

		signBuilder.append("goods_desc")
				.append("=")
				.append(goodsDesc)
				.append("&");

		signBuilder.append("goods_id")
				.append("=")
				.append(goodsId)
				.append("&");

		signBuilder.append("goods_name")
				.append("=")
				.append(goodsName)
				.append("&");

		signBuilder.append("method")
				.append("=")
				.append(method)
				.append("&");

		// For amount 100, channel ALIPAY_MOBILE, order A1, goods 7 named Gem with description x,
		// user bob and notify URL u, the signed text is
		// amount=100&channel_id=ALIPAY_MOBILE&cp_order_id=A1&goods_desc=x&goods_id=7&goods_name=Gem&method=create_order&notify_url=u&user_name=bob.
		if (!TextUtils.isEmpty(notifyUrl)) {
			signBuilder.append("notify_url")
					.append("=")
					.append(notifyUrl)
					.append("&");
		}

		// Null values, such as a missing user name, are appended as the text "null".
		signBuilder.append("user_name")
				.append("=")
				.append(this.userName);

		this.sign = SignUtil.sign(signBuilder.toString(),
				SignUtil.decodeKey(ToastUtils.getSecret()));
	}
}

/*
 * Builds a signed "query_goods" request to "cpapp/pay.json" from the PayParams the host passes in.
 * It carries the ware id, the goods name and the price in whole hundredths.
 */
package app.pay;

import app.util.SignUtil;
import app.util.ToastUtils;

import app.net.request.ParamName;
import app.net.request.ResponseCallback;
import app.net.request.UserSdkRequest;

import android.content.Context;

import com.yyh.sdk.PayParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.GeneralSecurityException;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class QueryGoodsRequest extends UserSdkRequest {

	@ParamName("method")
	private String method = "query_goods";

	/** 开发者设置的物品id */
	@ParamName("wares_id")
	private int waresId;

	/** 开发者设置的物品名 */
	@ParamName("goods_name")
	private String goodsName;

	/** 开发者设置的物品价格 */
	@ParamName("price")
	private int price;

	@ParamName("sign")
	private String sign;

	public QueryGoodsRequest(Context context, PayParams payParams, String model, ResponseCallback listener) throws GeneralSecurityException {
		super(context, "cpapp/pay.json", listener);

		// The price is multiplied by 100 and rounded half up to a whole number, so 12.34 becomes
		// 1234.
		this.price = new BigDecimal(payParams.price).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).intValue();
		this.goodsName = payParams.waresName;
		this.waresId = payParams.waresId;

		final StringBuilder signBuilder = new StringBuilder();

		// A null or empty name is left out of the signed text, giving for ware 3 at 1234 the
		// string method=query_goods&price=1234&wares_id=3.
		if (goodsName != null && !goodsName.isEmpty()) {
			signBuilder.append("goods_name")
					.append("=")
					.append(goodsName)
					.append("&");
		}

		signBuilder.append("method")
				.append("=")
				.append(method)
				.append("&");

		signBuilder.append("price")
				.append("=")
				.append(price)
				.append("&");

		signBuilder.append("wares_id")
				.append("=")
				.append(waresId);

		this.sign = SignUtil.sign(signBuilder.toString(),
				SignUtil.decodeKey(ToastUtils.getSecret()));
	}
}

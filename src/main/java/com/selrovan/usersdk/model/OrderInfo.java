/*
 * Holds an order the server created for a payment. parse copies orderId, payInfo and sign from the
 * answer's data, each defaulting to an empty string. isSignValid checks that sign against a digest
 * computed locally with the app key. parse returns null on any exception and leaves data unset
 * when there is no data object.
 */
package com.selrovan.usersdk.model;

import app.util.SignUtils;
import app.util.ToastUtils;

import org.json.JSONObject;

public class OrderInfo {

    public String orderId;
    public String payInfo;
    public String sign;

    public static ApiResponse<OrderInfo> parse(String json) {
        ApiResponse<OrderInfo> response = new ApiResponse<OrderInfo>();
        try {
            JSONObject data = response.read(json);
            if (data != null) {
                OrderInfo order = new OrderInfo();
                order.orderId = data.optString("orderId", "");
                order.payInfo = data.optString("payInfo", "");
                order.sign = data.optString("sign", "");
                response.data = order;
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    /** 签名 = MD5(orderId + payInfo + appKey) */
    public boolean isSignValid() {
        // A null sign gives false rather than an exception. The comparison is exact and
        // case-sensitive, so the server's sign must match SignUtils.encrypt's output character for
        // character.
        return sign != null && sign.equals(SignUtils.encrypt(orderId + payInfo + ToastUtils.getAppKey()));
    }
}

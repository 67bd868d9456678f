/*
 * Stand-in for the billing service's client library (WeChat H5 and Alipay payments). No payment
 * is made here: every order is answered unpaid, unless a test's own call to setAnswerPaid asks
 * for a paid answer.
 */
package com.selrovan.pay;

import android.app.Activity;

public class PayManager {

    public static final int CODE_PAID = 1001;
    public static final int CODE_UNPAID = 1002;

    private static boolean answerPaid;

    /** Only for tests: makes the following payments answer paid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, PayChannel channel, PayOrderParams params, PayCallback callback) {
        if (answerPaid) {
            callback.onResult(new PayResult(CODE_PAID, params.getOrderId(), "支付成功"));
        } else {
            callback.onResult(new PayResult(CODE_UNPAID, params.getOrderId(),
                    "未支付: 本环境没有" + (channel == PayChannel.WECHAT_H5_CHANNEL ? "微信" : "支付宝") + "支付服务"));
        }
    }
}

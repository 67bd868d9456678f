/*
 * Stand-in for the billing service's client library: the order handed to a payment.
 */
package com.selrovan.pay;

public class PayOrderParams {

    private final String orderId;
    private final String payInfo;

    public PayOrderParams(String orderId, String payInfo) {
        this.orderId = orderId;
        this.payInfo = payInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayInfo() {
        return payInfo;
    }
}

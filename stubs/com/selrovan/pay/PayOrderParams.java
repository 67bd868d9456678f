/*
 * Stand-in for the billing service's client library: the order handed to a payment. The payInfo
 * is what the real service pays from; the stand-in makes no payment, so it keeps only the order id.
 */
package com.selrovan.pay;

public class PayOrderParams {

    private final String orderId;

    public PayOrderParams(String orderId, String payInfo) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}

/*
 * Stand-in for the billing service's client library: its payment channels.
 */
package com.selrovan.pay;

public enum PayChannel {
    WECHAT_H5_CHANNEL, ALIPAY_CHANNEL
}

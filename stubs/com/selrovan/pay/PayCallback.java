/*
 * Stand-in for the billing service's client library: the result callback.
 */
package com.selrovan.pay;

public interface PayCallback {
    void onResult(PayResult result);
}

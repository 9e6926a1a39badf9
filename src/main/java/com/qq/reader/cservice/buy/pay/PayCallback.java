package com.qq.reader.cservice.buy.pay;

/**
 * Hears how a PayTask ended.
 */
public interface PayCallback {
    void onPaySuccess(PayOrder order);

    void onPayFailed(PayOrder order);
}

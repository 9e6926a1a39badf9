/*
 * Outcome callbacks for a payment, reporting success or failure with a PayResult.
 */
package com.qq.reader.cservice.buy.pay;

public interface PayListener {

    void onPaySuccess(PayResult payResult);

    void onPayFailed(PayResult payResult);


}

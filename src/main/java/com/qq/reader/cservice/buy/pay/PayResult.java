/*
 * Payment result keyed by an order id fixed at construction, with a settable status and pay URL.
 * Status is 0 until setStatus is called.
 */
package com.qq.reader.cservice.buy.pay;

public class PayResult {

    private String orderId;

    /**
     * 支付状态
     */
    private int status;


    private String payUrl;

    public PayResult(String orderId) {
        this.orderId = orderId;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

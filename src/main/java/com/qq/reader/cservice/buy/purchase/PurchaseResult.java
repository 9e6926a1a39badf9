/*
 * Mutable purchase outcome filled in through setters for order id, token and message, each null
 * until it is set.
 */
package com.qq.reader.cservice.buy.purchase;

public class PurchaseResult {

    private String orderId;

    private String token;


    private String message;

    public PurchaseResult(){}

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

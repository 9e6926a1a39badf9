package com.qq.reader.cservice.buy.purchase;

/**
 * Start, success and failure each receive the PurchaseResult for the purchase.
 */
public interface PurchaseListener {

    void onPurchaseStart(PurchaseResult purchaseResult);

    void onPurchaseSuccess(PurchaseResult purchaseResult);

    void onPurchaseFailed(PurchaseResult purchaseResult);

}

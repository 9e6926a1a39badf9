package com.qq.reader.cservice.buy.task;

/**
 * Hears how a book's purchase (BuyTask) ended.
 */
public interface BuyCallback {
    void onBuySuccess(BuyResult buyResult);

    void onBuyFailed(BuyResult buyResult);
}

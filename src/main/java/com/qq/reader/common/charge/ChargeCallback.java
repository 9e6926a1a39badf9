package com.qq.reader.common.charge;

/**
 * How a charge the user started has ended.
 */
public interface ChargeCallback {

    void onChargeSuccess();

    void onChargeFailed();

    void onChargeCancelled();
}

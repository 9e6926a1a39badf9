package com.qq.reader.common.charge;

import android.content.Intent;

/**
 * Stand-in for the bridge to the billing service, which is not rebuilt: it only reads the error
 * that a pay result carries back (PAY_ERROR_MSG).
 */
public class PayBridgeActivity {

    public static String getErrorMsg(Intent data) {
        return data != null ? data.getStringExtra("PAY_ERROR_MSG") : null;
    }
}

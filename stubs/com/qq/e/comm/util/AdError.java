/*
 * Stand-in for the GDT ad SDK's error (com.qq.e.comm.util.AdError), which no registry serves.
 */
package com.qq.e.comm.util;

public class AdError {
    /** The SDK's code for "no ad to fill this position". */
    public static final int NO_FILL = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static AdError noFill() {
        return new AdError(NO_FILL, "no ad fill");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

package com.qq.reader.cservice.buy.pay;

/**
 * One purchase of a package: the package bought, the server's result code (0 bought) and the
 * message for the reader when it failed.
 */
public class PayOrder {
    private final String packageId;
    private int resultCode;
    private String message;

    public PayOrder(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

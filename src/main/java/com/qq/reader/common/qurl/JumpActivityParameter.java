package com.qq.reader.common.qurl;

/**
 * How a screen opened through a qurl or JumpUtil is started: for a result (a request code other
 * than -1) and with the qurl that asked for it; and whether the screen that runs the qurl is alone
 * in its task (TypeContext, opened from outside the app).
 */
public class JumpActivityParameter {

    private int requestCode = -1;
    private boolean activityTaskEmpty = false;
    private String qurl;

    public JumpActivityParameter setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public JumpActivityParameter setQurl(String qurl) {
        this.qurl = qurl;
        return this;
    }

    public String getQurl() {
        return qurl;
    }

    public JumpActivityParameter setActivityTaskEmpty(boolean activityTaskEmpty) {
        this.activityTaskEmpty = activityTaskEmpty;
        return this;
    }

    public boolean isActivityTaskEmpty() {
        return activityTaskEmpty;
    }
}

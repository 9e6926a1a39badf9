package com.qq.reader.common.qurl;

/**
 * How a screen opened through a qurl or JumpUtil is started: for a result (a request code other
 * than -1), with intent flags, and with the qurl that asked for it.
 */
public class JumpActivityParameter {

    private int requestCode = -1;
    private int flags = 0;
    private String qurl;

    public JumpActivityParameter setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public JumpActivityParameter setFlag(int flags) {
        this.flags = flags;
        return this;
    }

    public int getFlag() {
        return flags;
    }

    public JumpActivityParameter setQurl(String qurl) {
        this.qurl = qurl;
        return this;
    }

    public String getQurl() {
        return qurl;
    }

    /**
     * True when the screen opens in a task of its own: no intent flag asks for a new task.
     */
    public boolean isActivityTaskEmpty() {
        return (flags & android.content.Intent.FLAG_ACTIVITY_NEW_TASK) == 0;
    }
}

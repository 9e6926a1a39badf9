package com.qq.reader.module.feed.subtab.recommend.model;

/**
 * A reason the reader may give for not wanting a recommended book; toast is what the app says
 * back (null: nothing).
 */
public class DislikeReason {
    private String reasonName;
    private int reasonId;
    private String toast;

    public String getText() {
        return reasonName;
    }

    public void setReasonName(String reasonName) {
        this.reasonName = reasonName;
    }

    public int getId() {
        return reasonId;
    }

    public void setReasonId(int reasonId) {
        this.reasonId = reasonId;
    }

    public String getAbText() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }
}

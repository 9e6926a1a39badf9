package com.qq.reader.common.qurl;

/**
 * Told by URLCenter when a qurl it was given has run.
 */
public interface URLCallback {

    void onUrlExcuted(String qurl, boolean handled);
}

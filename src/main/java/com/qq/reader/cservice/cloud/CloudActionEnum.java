package com.qq.reader.cservice.cloud;

/**
 * Where a cloud action stands: waiting in the queue, sent, or answered.
 */
public enum CloudActionEnum {
    Prepared, Sending, Done
}

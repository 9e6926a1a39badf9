package com.qq.reader.cservice.cloud;

/**
 * Told the outcome of a cloud action: the record the server answered with (its code is the
 * action's kind, its action type the action's method) and whether the request went through.
 */
public interface CloudRecord {
    void onResult(CloudMarkRecord record, boolean isSuccess);
}

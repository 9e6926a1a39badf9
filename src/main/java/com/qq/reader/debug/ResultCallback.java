package com.qq.reader.debug;

/**
 * Two overloads: one delivers data, the other an error description.
 */
public interface ResultCallback<T> {
    /**
     * @param data
     *            数据
     * @param errorCode
     *            错误码
     */
    void onResult(T data, int errorCode);

    /**
     * @param errorStatus
     *            错误描述信息
     * @param errorCode
     *            错误码
     */
    void onResult(String errorStatus, int errorCode);
}

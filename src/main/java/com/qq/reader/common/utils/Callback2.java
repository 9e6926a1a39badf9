/*
 * Declares a single no-argument callback with no return value.
 */
package com.qq.reader.common.utils;

/**
 * 回调的接口
 */

public interface Callback2 {
    void call() ;
}

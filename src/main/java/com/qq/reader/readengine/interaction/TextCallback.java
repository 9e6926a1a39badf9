/*
 * Single-method callback that receives one String value.
 */
package com.qq.reader.readengine.interaction;

public interface TextCallback {
    void accept(String str);
}

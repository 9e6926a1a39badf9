/*
 * Pairs an int code with an untyped data object. Callers set both and must cast data back to the
 * type they expect.
 */
package com.qq.reader.plugin.tts.model;

public class TtsResult {

    private int code;

    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {

        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

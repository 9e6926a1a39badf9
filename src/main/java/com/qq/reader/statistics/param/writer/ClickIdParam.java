/*
 * Writes its public value under key "cl" into a ParamMap; a null or empty value adds nothing.
 */
package com.qq.reader.statistics.param.writer;

import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.param.ParamWriter;

public class ClickIdParam implements ParamWriter {

    public String value;

    public ClickIdParam(String param) {
        this.value = param;
    }

    @Override
    public void write(ParamMap out) {
        out.put("cl", value);
    }
}

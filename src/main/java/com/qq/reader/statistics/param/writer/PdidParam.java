/*
 * Writes its value under key "pdid" into a ParamMap; a null or empty value adds nothing.
 */
package com.qq.reader.statistics.param.writer;

import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.param.ParamWriter;

public class PdidParam implements ParamWriter {

    private String value;

    public PdidParam(String value) {
        this.value = value;
    }

    @Override
    public void write(ParamMap out) {
        out.put("pdid", value);
    }
}

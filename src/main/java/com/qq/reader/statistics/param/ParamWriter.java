/*
 * Contract for objects that add their own parameters to a ParamMap.
 */
package com.qq.reader.statistics.param;

public interface ParamWriter {
    void write(ParamMap out);
}

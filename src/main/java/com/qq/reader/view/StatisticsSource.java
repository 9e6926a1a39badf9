/*
 * Marker for objects that write statistics parameters; it adds nothing to ParamWriter.
 */
package com.qq.reader.view;

import com.qq.reader.statistics.param.ParamWriter;

public interface StatisticsSource extends ParamWriter {

}

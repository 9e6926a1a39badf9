/*
 * Single-method visitor callback that is handed a StatInfo to process.
 */
package com.qq.reader.common.stat.newstat.info;

import com.qq.reader.common.stat.newstat.StatInfo;

public interface StatVisitor {
    public void accept(StatInfo statInInfo);
}

package com.qq.reader.common.stat.newstat.info;

import com.qq.reader.common.stat.newstat.StatData;

public interface StatVisitor {
    /**
     * Receives the StatData to act on; each implementation decides what it records.
     */
    public void accept(StatData statInInfo);
}

/*
 * Contract that lets statistics objects form a parent chain through getParentStat and supply their
 * own StatEvent.
 */
package com.qq.reader.common.stat.newstat;

import com.qq.reader.common.stat.newstat.card.StatEvent;

/**
 * 所有需要统计的对象都需要继承这个接口,用于获得统计属性
 */
public interface StatSource {
    /**
     * 获得所属的一级对象,返回null,则表示改对象没有上级,是一级对象
     */
    StatSource getParentStat();
    StatEvent getStatInfo();
}

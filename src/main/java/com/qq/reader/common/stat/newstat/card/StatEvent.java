package com.qq.reader.common.stat.newstat.card;

import com.qq.reader.common.stat.newstat.StatInfo;

/**
 * One level's part of a stat record (page, column, class): it writes its fields into the info.
 */
public interface StatEvent {

    void applyTo(StatInfo info);
}

package com.qq.reader.common.stat.commstat;

public class StatisticsManager {
}

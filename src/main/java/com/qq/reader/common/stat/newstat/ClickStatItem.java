package com.qq.reader.common.stat.newstat;

/**
 * The stat of a tap on a part of a page that is no card (a list's footer, say).
 */
public class ClickStatItem extends StatInfo {
}

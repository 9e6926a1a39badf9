package com.qq.reader.common.widget.magicindicator.buildins.commonnavigator.titles.badge;

/**
 * Where a badge hangs on its title view (BadgeConfig's anchor). No caller names an anchor yet.
 */
public enum BadgeAnchor {
}

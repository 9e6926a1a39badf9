package com.qq.reader.common.constant;

/**
 * Broadcasts the user centre listens to: show its default (logged-out) page, redraw, and show the
 * page again after it changed.
 */
public class CommonConstant {
    public static final String BROADCAST_SHOW_DEFAULT = "com.qq.reader.usercenter.show_default";
    public static final String BROADCAST_REFRESH_USER_CENTER = "com.qq.reader.usercenter.refresh";
    public static final String BROADCAST_UPDATE_PAGE = "com.qq.reader.usercenter.update_page";
}

package com.qq.reader.common.utils;

/**
 * 下一次打开页面时用的切换动画：调用方在 startActivity 之前设置，被打开的页面取走一次。
 */
public class AnimationComm {

    private static int enterAnim;

    private static int exitAnim;

    public static void overridePendingTransition(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
    }
}

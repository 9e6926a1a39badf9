/*
 * Holds WXAppShareEnum, whose NONE makes shareToWXApp share a web page.
 */
package com.qq.greader.wxapi;

/**
 * 分享到微信小程序的配置：ShareInfo.setWxShareEnum 选定的目标
 */
public class WXAppShareConfig {

    public enum WXAppShareEnum {
        NONE
    }
}

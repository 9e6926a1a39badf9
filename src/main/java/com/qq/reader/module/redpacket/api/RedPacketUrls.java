/*
 * Holds the red packet page addresses built from AppConfig3; helpUrl is the prefix the item cards
 * put before each detailUrl.
 */
package com.qq.reader.module.redpacket.api;

import com.qq.reader.appconfig.AppConfig3;

public class RedPacketUrls {
    public static final String rankUrl = AppConfig3.baseUrl + "nativepage/redpacket/rank/";
    public static final String myRedPacketUrl = AppConfig3.baseUrl + "nativepage/redpacket/myRedpacket/";
    public static final String helpUrl = AppConfig3.redPacketHelpUrl;
}

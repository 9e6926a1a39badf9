/*
 * Parses a link's stat_source value into a LinkInfo and later opens its back URL as a browsable
 * intent. The back URL and icon are filled only for sources beginning with feed_vivo that also
 * carry a backurl part. enabled is cleared unless the device brand matches the brand mapped to the
 * source.
 */
package com.qq.reader.module.bookstore.qnative.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qq.reader.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Feed流相关跳转辅助类(目前支持Vivo)
 */
public class FeedJumpHelper {
    /** 渠道参数拼接标志 */
    private static String statSourceParam = "&stat_source";
    /** Vivo标识 */
    private static String vivoSourceValue = "feed_vivo";
    /** 来源和设备品牌映射 */
    private static Map<String, String> brandBySource = new HashMap<>();

    static {
        // Source-to-brand map, compared case-insensitively with Build.BRAND.
        brandBySource.put(vivoSourceValue, "vivo");
    }

    /**
     * 打开APP内其他应用
     *
     * @param linkInfo 链接参数
     * @param activity 上下文参数
     * @return true 表示调出应用成功 false表示失败
     */
    public static boolean openInApp(LinkInfo linkInfo, Activity activity) {
        // Needs a non-empty backUrl and the vivo source. The component and selector are cleared so
        // the intent is resolved from its URI with the BROWSABLE category. It returns true once
        // the launch call returns without throwing, and false on any parse or launch exception.
        try {
            if (!TextUtils.isEmpty(linkInfo.backUrl) && vivoSourceValue.equals(linkInfo.source)) {
                Intent intent = Intent.parseUri(linkInfo.backUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivityIfNeeded(intent, -1);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Everything after "&stat_source=" to the end of the URL is taken. Example:
     * "a?x=1&stat_source=feed_vivo&backurl=abc%20d" gives statSource "feed_vivo&backurl=abc%20d",
     * and backUrl becomes "abc d".
     */
    private static void parseLinkParams(String url, LinkInfo linkInfo) {
        try {
            String statSource = "";
            if (!TextUtils.isEmpty(url)) {
                // 获取统计渠道的value
                String tag = statSourceParam + "=";
                int begin = url.indexOf(tag);
                if (begin != -1) {
                    statSource = url.substring(begin + tag.length());
                }
            }

            if (statSource.startsWith(vivoSourceValue)) {
                linkInfo.source = vivoSourceValue;
                String tag = vivoSourceValue + "&backurl=";
                if (statSource.contains(tag)) {
                    linkInfo.backUrl = URLDecoder.decode(statSource.substring(tag.length()), "UTF-8");
                    linkInfo.iconRes = R.drawable.back_to_vivo;
                    linkInfo.enabled = true;
                }
            }

            //判断手机型号与渠道一致性
            String brand = brandBySource.get(linkInfo.source);
            // A source with no mapped brand disables the link, and so does any exception.
            if (brand == null || !brand.toLowerCase().equals(Build.BRAND.toLowerCase())) {
                linkInfo.enabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            linkInfo.enabled = false;
        }

    }

    /**
     * Fields keep their defaults (null, false, 0) when the URL has no matching source.
     */
    public static class LinkInfo {
        /** 中转来源 */
        public String source;
        /** 跳转地址 */
        public String backUrl;
        /** 是否开启中转 */
        public boolean enabled;
        /** 返回控件图标资源 */
        public int iconRes;


        public LinkInfo(String url) {
            parseLinkParams(url, this);
        }

    }
}

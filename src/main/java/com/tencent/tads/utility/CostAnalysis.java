/*
 * Collects startup and splash-display timestamps in public static fields and logs their pairwise
 * differences as one cost report, only when SLog reports debug mode. currentTimeMillis returns a
 * real clock value only in debug mode and 0 otherwise, so stamps taken through it stay 0 outside
 * debug, where printCostReport logs nothing anyway. The debug state is read from SLog once and
 * cached, so later changes to it are not seen.
 */
package com.tencent.tads.utility;

import com.tencent.adcore.utility.SLog;

/*
 * 耗时监控工具类
 */
public class CostAnalysis {
    //app开始初始化时间
    public static long appStartTime;

    //闪屏收到pre start时间
    public static long preStartBeginTime;

    //闪屏pre start完成时间
    public static long preStartEndTime;

    //闪屏收到start时间
    public static long splashStartCallTime;

    //闪屏start初始化完成时间
    public static long splashStartEndTime;

    //开屏请求选单时间
    public static long requestSplashCallTime;

    //onStart回调时间
    public static long onStartCallbackTime;

    //activity打开时间
    public static long activityOpenTime;

    //闪屏show调用时间
    public static long splashShowTime;

    // 图片展示完成时间
    public static long splashImageDoneTime;

    // 实时选单-请求发起时间
    public static long cpmRequestStartTime;

    // 实时选单-请求返回时间
    public static long cpmRequestEndTime;

    ///请求视频动画时间
    public static long videoAnimRequestTime;

    //视频动画回调时间
    public static long videoAnimCallbackTime;

    // 实时选单-命中开始与结束时间
    public static long adHitStartTime;
    /**
     * Both hit timestamps are stored but are not part of the report printed by printCostReport.
     */
    public static long adHitEndTime;

    // 实时选单-返回后，重新选单完成时间
    public static long reselectEndTime;

    //预解码开始耗时
    public static long preDecodeStartTime;

    //预解码结束耗时
    public static long preDecodeEndTime;

    //实际解码开始耗时
    public static long decodeStartTime;

    //实际解码结束耗时
    public static long decodeEndTime;

    /**
     * Boxed Boolean so that null can mean "not yet read"; isDebug fills it on first use.
     */
    private static Boolean debugFlag = null;

    public CostAnalysis() {
    }

    /**
     * Each line is the difference of two fields, and a field never set is 0. A pair with one unset
     * side therefore prints a raw epoch value rather than a duration: with appStartTime unset, the
     * first line shows splashStartCallTime itself.
     */
    public static void printCostReport() {
        if (isDebug()) {
            SLog.d("CostAnalysis", new StringBuffer().append("***************************************\n")
                    .append("闪屏start调用与app打开时间差: " + (splashStartCallTime - appStartTime) + "\n")
                    .append("闪屏pre start花费时间: " + (preStartEndTime - preStartBeginTime) + "\n")
                    .append("闪屏start花费时间: " + (splashStartEndTime - splashStartCallTime) + "\n")
                    .append("Activity打开与app打开时间差: " + (activityOpenTime - appStartTime) + "\n")
                    .append("闪屏requestSplash调用与Activity打开时间差: " + (requestSplashCallTime - activityOpenTime) + "\n")
                    .append("闪屏onStart回调与requestSplash时间差（选单耗时，包含CPM实时请求）: " + (onStartCallbackTime - requestSplashCallTime) + "\n")
                    .append("请求视频动画与视频动画回调结束时间差: " + (videoAnimCallbackTime - videoAnimRequestTime) + "\n")
                    .append("闪屏展示调用与onStart回调时间差: " + (splashShowTime - onStartCallbackTime) + "\n")
                    .append("CPM实时请求耗时: " + (cpmRequestEndTime - cpmRequestStartTime) + "\n")
                    .append("CPM实时请求返回后重新选单耗时: " + (reselectEndTime - cpmRequestEndTime) + "\n")
                    .append("***************************************\n")
                    .append("闪屏图片完成展示与闪屏展示调用时间差（闪屏渲染耗时）: " + (splashImageDoneTime - splashShowTime) + "\n")
                    .append("闪屏图片完成展示与Activity打开时间差: " + (splashImageDoneTime - activityOpenTime) + "\n")
                    .append("闪屏图片完成展示与app打开时间差: " + (splashImageDoneTime - appStartTime) + "\n")
                    .append("闪屏图片预解码耗时: " + (preDecodeEndTime - preDecodeStartTime) + "\n")
                    .append("闪屏图片实际解码耗时: " + (decodeEndTime - decodeStartTime) + "\n")
                    .append("***************************************\n").toString());
        }

    }

    /**
     * Unlike printCostReport, this logs whatever the debug state, so costTime is written even
     * outside debug mode.
     */
    public static void logCost(String tag, long costTime) {
        SLog.d("CostAnalysis", tag + "  [COST] " + costTime);
    }

    public static long currentTimeMillis() {
        // Returning 0 outside debug mode skips the clock read and keeps every difference between
        // such stamps at 0.
        return isDebug() ? System.currentTimeMillis() : 0L;
    }

    private static boolean isDebug() {
        if (debugFlag == null) {
            debugFlag = SLog.isDebug();
        }
        return debugFlag;
    }
}

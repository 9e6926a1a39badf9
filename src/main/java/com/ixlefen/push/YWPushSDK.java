/*
 * A static entry point that wraps JPushInterface calls and wires them to CallbackHolder,
 * EventReporter and the debug flags. registerPush stores the caller's callback, starts JPush and
 * loads YW_PUSH_APPKEY from the manifest meta-data. Alias and tag calls store their callback first
 * and then pass MD5 hex strings, never the raw ids or tags, to JPush. Show and click reports for
 * pass-through messages go to EventReporter, which reads YW_PUSH_APPKEY as s_id, so registerPush
 * should run before any report. Logger2 reads the debug flags, which are only kept in memory for
 * the process.
 */
package com.ixlefen.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.ixlefen.push.callback.BindAliasCallback;
import com.ixlefen.push.callback.CallbackHolder;
import com.ixlefen.push.callback.DeleteTagsCallback;
import com.ixlefen.push.callback.PushCallback;
import com.ixlefen.push.callback.RegisterCallback;
import com.ixlefen.push.callback.SetTagsCallback;
import com.ixlefen.push.callback.UnbindAliasCallback;
import com.ixlefen.push.event.EventReporter;
import com.ixlefen.push.event.YWPushEventType;
import com.ixlefen.push.message.YWPushMessage;
import com.ixlefen.push.util.Md5Utils;

import java.util.HashSet;
import java.util.Set;

public class YWPushSDK {

    /**
     * Written only by registerPush, as the decimal text of an int meta-data value, e.g. 12345
     * becomes "12345"; before that call it is null.
     */
    public static String YW_PUSH_APPKEY;
    private static final String SDK_VERSION_CODE = "1.0.0";
    /**
     * Read through isLogDebug by Logger2, which gates all SDK log output on it.
     */
    private static boolean sIsLogDebug;
    /**
     * Exposed through isAPIDebug; the one-argument setDebugMode always clears it.
     */
    private static boolean sIsAPIDebug;

    /**
     * 打开 SDK 调试日志开关.
     *
     * @param isDebug 是否打印调试日志
     */
    public static void setDebugMode(final boolean isDebug) {
        sIsLogDebug = isDebug;
        // The one-argument form turns API debug off even if an earlier two-argument call turned it
        // on.
        sIsAPIDebug = false;
        JPushInterface.setDebugMode(isDebug);
    }

    /**
     * 是否打印调试，是否用 debug 接口上报用户状态
     *
     * @param isDebug    是否打印调试日志
     * @param isAPIDebug 是否使用DEBUG接口上报
     */
    public static void setDebugMode(boolean isDebug, boolean isAPIDebug) {
        sIsLogDebug = isDebug;
        sIsAPIDebug = isAPIDebug;
        JPushInterface.setDebugMode(isDebug);
    }

    /**
     * 设置渠道标志
     *
     * @param context context
     * @param channel channel
     */
    public static void setChannel(final Context context, final String channel) {
        JPushInterface.setChannel(context, channel);
    }

    /**
     * 获取 SDK 版本号.
     *
     * @param context context
     * @return 当前版本
     */
    public static String getVersion(Context context) {
        // The context is not read; the result is the fixed version string.
        return SDK_VERSION_CODE;
    }

    /**
     * 注册推送
     *
     * @param context mContext
     */
    public static void registerPush(final Context context, RegisterCallback callback) {
        // CallbackHolder keeps one callback per kind, so this replaces any register callback
        // stored by an earlier call.
        CallbackHolder.getInstance().setRegisterCallback(callback);
        JPushInterface.init(context);
        try {
            // Bundle.getInt returns 0 for a missing key, so an absent YW_PUSH_APPKEY entry yields
            // the app key "0". Only NameNotFoundException is caught here.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            //从AndroidManifest读取该application的meta值
            YW_PUSH_APPKEY = String.valueOf(info.metaData.getInt("YW_PUSH_APPKEY"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取PushToken，即极光的 RegisterID
     *
     * @param context mContext
     */
    public static String getPushToken(final Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    /**
     * 设置别名
     *
     * @param context  mContext
     * @param ixlefenId ixlefenId
     */
    public static void bindAlias(final Context context, final String ixlefenId,
                                 final BindAliasCallback callback) {
        // Replaces any earlier bind callback before the alias request is sent.
        CallbackHolder.getInstance().setBindAliasCallback(callback);
        // 设置别名
        JPushInterface.setAlias(context, 1, Md5Utils.md5(ixlefenId));
    }

    /**
     * 取消设置别名
     *
     * @param context  mContext
     * @param ixlefenId ixlefenId
     */
    public static void unBindAlias(final Context context, final String ixlefenId,
                                   final UnbindAliasCallback callback) {
        CallbackHolder.getInstance().setUnbindAliasCallback(callback);
        // Sequence 0 is passed, the same number deleteTags uses.
        JPushInterface.deleteAlias(context, 0);
    }

    /**
     * 设置标签
     *
     * @param context  mContext
     * @param tags tags
     */
    public static void setTags(final Context context, Set<String> tags,
                               final SetTagsCallback callback) {
        // Replaces any earlier set-tags callback; tags are hashed before they reach JPush.
        CallbackHolder.getInstance().setSetTagsCallback(callback);
        // 设置标签
        JPushInterface.setTags(context, 1, encodeTags(tags));
    }

    /**
     * 删除标签
     *
     * @param context  mContext
     * @param tags tags
     */
    public static void deleteTags(final Context context, Set<String> tags,
                                  final DeleteTagsCallback callback) {
        CallbackHolder.getInstance().setDeleteTagsCallback(callback);
        // 取消设置标签
        JPushInterface.deleteTags(context, 0, encodeTags(tags));
    }

    /**
     * Maps each tag to its MD5 hex form. Equal tags, and all empty or null tags (which hash to
     * ""), fall together into one entry. A null set throws NullPointerException from the loop.
     */
    private static Set<String> encodeTags(Set<String> tags) {
        Set<String> encodedTags = new HashSet<>();
        for (String tag : tags) {
            encodedTags.add(Md5Utils.md5(tag));
        }
        return encodedTags;
    }

    /**
     * 设置push回调
     *
     * @param callback 回调
     */
    public static void setPushCallback(PushCallback callback) {
        CallbackHolder.getInstance().setPushCallback(callback);
    }

    /**
     * 透传通知，通知已显示，统计当前消息的显示
     *
     * @param context mContext
     * @param message message
     */
    public static void onPassThroughNotificationShowed(Context context, YWPushMessage message) {
        // The context is unused; EventReporter sends the report in the background, and this call
        // returns at once.
        EventReporter.report(message, YWPushEventType.SHOW);
    }

    /**
     * 透传通知，通知已点击，统计当前消息的点击
     *
     * @param context mContext
     * @param message message
     */
    public static void onPassThroughNotificationClicked(Context context, YWPushMessage message) {
        EventReporter.report(message, YWPushEventType.CLICK);
    }

    /**
     * 设置推送时间段
     * @param context mContext
     * @param weekdays weekdays
     * @param startHour startHour
     * @param endHour endHour
     */
    public static void setPushTime(Context context, Set<Integer> weekdays,
                                   int startHour, int endHour) {
        // The weekdays and hours are passed to JPush unchanged, without any range check here.
        JPushInterface.setPushTime(context, weekdays, startHour, endHour);
    }

    public static boolean isLogDebug() {
        return sIsLogDebug;
    }

    public static boolean isAPIDebug() {
        return sIsAPIDebug;
    }

    /**
     * Returns JPush's connection state for this context.
     */
    public static boolean isConnected(Context context) {
        return JPushInterface.getConnectionState(context);
    }
}

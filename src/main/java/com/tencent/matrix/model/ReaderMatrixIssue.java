/*
 * Wraps a reported issue together with app, user, device, CPU and memory values, all read once in
 * the constructor, and turns both into a single JSON object. The JSON is built lazily on the first
 * call to toJsonString or toEncodedJsonString and then cached, so later calls reuse it and never
 * read the issue again. Issue fields and the issue's content keys sit at the top level, and the
 * captured values are nested under "extra_info".
 */
package com.tencent.matrix.model;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.torratro.util.NetUtil;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.util.DeviceUtil;
import com.tencent.matrix.utils.MatrixUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matrix issue上报内容和阅读相关参数的组装
 */

public class ReaderMatrixIssue {

    /**
     * Taken from the application when the object is created; the constructor uses it for the
     * package name and the device, network and memory queries.
     */
    private Context context = ReaderApplication.getApplicationImp();

    private final Issue issue;
    private JSONObject jsonObject;

    /* 公共参数*/
    private static final String TAG = "ReaderMatrixIssue";
    private final String appid; //包名
    private final String uid; //用户id
    private final String qimei; //qimei设备标识
    private final String c_version; //版本号
    private final String channel; //渠道号
    private final String mversion; //应用版本
    private final String imei; //imei
    private final String mac; //mac地址
    private final String manu; //厂商
    private final String model; //型号
    private final String systemVersion; //系统版本
    private final String cpuArchitecture; //处理器架构
    private final boolean isForeground;  //是否在前台
    private final int phonePower; //手机电量
    private final int netState; //网络状态
    /* CPU相关参数*/
    private final int cores; //核心数
    private final double cpuRate; //cpu占用率
    private final double appCPURate; //应用占有用总的CPU的占用率
    /* 内存相关参数*/
    private final long totalMemory; // 总内存大小
    private final int memoryClass; // 可用的内存大小，比如heap size限制为32M，则返回32
    private final long lowMemoryThresold; // 低内存阈值
    private final long freeMemory; //可用内存
    private final boolean lowMemory; // 是否是低内存

    public ReaderMatrixIssue(Issue issue) {
        this.issue = issue;

        appid = context.getPackageName();
        uid = LoginManager.getLoginState().getUserId();
        qimei = AppConfig.DeviceInfo.getQimei(context);
        // A fixed string, unlike mversion, which is read from the installed package.
        c_version = "qqreadervip_1.0.3.0888_android";
        channel = DisplayUtils.getChannel(context);
        mversion = AppConfig3.getVersionName(context);

        imei = AppConfig.DeviceInfo.getImei(context, false);
        mac = AppConfig.DeviceInfo.getMac(context, false);

        manu = Build.MANUFACTURER;
        model = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;

        // SUPPORTED_ABIS and BatteryManager.getIntProperty need API 21, so older devices fall back
        // to the single CPU_ABI and report -1 for battery level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            // A null or empty ABI list falls back to the primary ABI, so cpuArchitecture is always
            // assigned.
            if (abis == null || abis.length <= 0) {
                cpuArchitecture = Build.CPU_ABI;
            } else {
                // Joins every ABI with commas and no trailing separator, e.g. {"arm64-v8a",
                // "armeabi-v7a"} becomes "arm64-v8a,armeabi-v7a".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < abis.length; i++) {
                    stringBuilder.append(abis[i]);
                    if (i != abis.length - 1) {
                        stringBuilder.append(",");
                    }
                }
                cpuArchitecture = stringBuilder.toString();
            }
            BatteryManager batteryManager = (BatteryManager) ReaderApplication.getApplicationImp().getSystemService(Context.BATTERY_SERVICE);
            phonePower = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }else {
            cpuArchitecture = Build.CPU_ABI;
            phonePower = -1;
        }
        // Counts as foreground only while the resume counter is above zero.
        isForeground = ReaderApplication.isAppInForegroundResumeCount > 0;
        netState = NetUtil.getNetworkState(context);

        cores = MatrixUtil.getNumOfCores();
        // The first element is stored as the overall CPU rate and the second as the app's share.
        double[] rate = MatrixUtil.getCurrentCpuRate();
        cpuRate = rate[0];
        appCPURate = rate[1];

        totalMemory = DeviceUtil.getTotalMemory(context);
        memoryClass = DeviceUtil.getMemoryClass(context);
        lowMemoryThresold = DeviceUtil.getLowMemoryThresold(context);
        lowMemory = DeviceUtil.isLowMemory(context);
        freeMemory = DeviceUtil.getMemFree();
    }

    public String getTag() {
        return issue.getTag();
    }

    //issue上报内容组装
    private void generateJsonObject(){
        jsonObject = new JSONObject();
        try {
            jsonObject.put("tag", issue.getTag());
            if (issue.getPlugin() != null) {
                // Only the plugin's simple class name is sent, and the key is left out when there
                // is no plugin.
                jsonObject.put("plugin", issue.getPlugin().getClass().getSimpleName());
            }
            jsonObject.put("key", issue.getKey());
            jsonObject.put("issue_type", issue.getType());

            JSONObject content = issue.getContent();
            if (issue.getContent() != null) {
                // Content keys are copied to the top level, and put replaces existing values, so a
                // content key such as "tag" or "key" overwrites the value written above.
                Iterator<String> iterator = content.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, content.opt(key));
                }
            }
            // The values captured in the constructor go into one nested object, so they never
            // collide with issue or content keys.
            JSONObject extra = new JSONObject();
            extra.put("app_id", appid);
            extra.put("uid", uid);
            extra.put("qimei", qimei);
            extra.put("c_version", c_version);
            extra.put("channel", channel);
            extra.put("m_version", mversion);
            extra.put("imei", imei);
            extra.put("mac", mac);
            extra.put("manu", manu);
            extra.put("model", model);
            extra.put("system_version", systemVersion);
            extra.put("cpu_architecture", cpuArchitecture);
            extra.put("is_foreground", isForeground);
            extra.put("phone_power", phonePower);
            extra.put("net_state", netState);
            extra.put("cores", cores);
            extra.put("cpu_rate", cpuRate);
            extra.put("app_cpu_rate", appCPURate);
            extra.put("total_memory", totalMemory);
            extra.put("memoryclass", memoryClass);
            extra.put("lowmemory_thresold", lowMemoryThresold);
            extra.put("is_lowmemory", lowMemory);
            extra.put("freememory", freeMemory);

            jsonObject.put("extra_info", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        // Builds the JSON only once; later calls serialize the cached object.
        if (jsonObject == null) {
            generateJsonObject();
        }
        return jsonObject.toString();
    }

    public String toEncodedJsonString() {
        if (jsonObject == null) {
            generateJsonObject();
        }
        String result = "";
        try {
            // Indents by four spaces per level for readable output; if serializing fails, the
            // empty string is returned.
            result = jsonObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}

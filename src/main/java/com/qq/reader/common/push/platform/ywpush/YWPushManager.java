/*
 * Drives the YWPushSDK push channel as a lazily created singleton. init installs the message
 * listener and may first tear down an older MiPush registration. register starts SDK registration
 * on a background task or inline, and the SDK then calls back onSuccess or onFail. A successful
 * registration stores the token in PushInfoHolder, binds the alias and tags, broadcasts
 * initialization and reports the registration. Failed alias or tag binds queue retry tasks that
 * call back into the same singleton.
 */
package com.qq.reader.common.push.platform.ywpush;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.push.PushInfoHolder;
import com.qq.reader.common.push.PushManager;
import com.qq.reader.common.push.PushPlatform;
import com.qq.reader.common.push.platform.PlatformLifecycle;
import com.qq.reader.common.readertask.ReaderTaskManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.callback.RegisterCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YWPushManager implements PlatformLifecycle, RegisterCallback {
    private YWPushMessageListener messageListener;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed object.
     */
    private volatile static YWPushManager instance;
    /**
     * The retry tasks are created once and reused, so each failure queues the same task object.
     */
    private final YWPushTaskOfAlias aliasTask = new YWPushTaskOfAlias();
    private final YWPushTaskOfTags tagsTask = new YWPushTaskOfTags();
    /**
     * init sets this flag and release clears it. registerPush checks it so that init still runs
     * when register is called first.
     */
    private volatile boolean initialized = false;// 是否已经初始化了

    public static YWPushManager getInstance() {
        if (instance == null) {
            synchronized (YWPushManager.class) {
                if (instance == null) {
                    instance = new YWPushManager();
                }
            }
        }
        return instance;
    }

    private YWPushManager() {
        // Creating the singleton is what marks the current platform as IXLEFEN.
        PushInfoHolder.info.platform = PushPlatform.IXLEFEN;
        messageListener = new YWPushMessageListener();
    }

    @Override
    public void init() {
        // 初始化日志等信息
        if (AppConfig2.isDebug){
            YWPushSDK.setDebugMode(true, true);
        }
        // 需要时注销旧的小米推送
        if(AppConfig.PushConfig.needClearOldPush()) {
            // The flag is cleared after the teardown, so the old registration is removed only once
            // unless the flag is set again.
            unregisterAllAccounts(ReaderApplication.getApplicationImp());
            AppConfig.PushConfig.setNeedClearOldPush(false);
        }
        // Installing the listener here routes SDK messages to YWPushMessageListener. release
        // removes it.
        YWPushSDK.setPushCallback(messageListener);
        initialized = true;
    }

    @Override
    public void register() {
        // 放在子线程中registerPush
        if (DisplayUtils.shouldRunAsync()){
            ReaderShortTask readerShortTask = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();
                    registerPush(ReaderApplication.getApplicationImp());
                }
            };
            readerShortTask.setFailedType(1);
            readerShortTask.setPriority(3);
            TaskScheduler.getInstance().addTask(readerShortTask);
        } else {
            registerPush(ReaderApplication.getApplicationImp());
        }
    }

    private void registerPush(Context ctx) {
        if(!initialized) {
            init();
        }

        Logger.i("YWPUSH", "--------- start register YW Push ---------");
        // Passes this manager as the callback, so the result arrives in onSuccess or onFail.
        YWPushSDK.registerPush(ctx, this);
    }

    @Override
    public void release() {
        YWPushSDK.setPushCallback(null);
        initialized = false;
    }

    @Override
    public void setActivity(Activity activity) {
        // do nothing
    }

    @Override
    public void onSuccess(String token) {
        Logger.i("YWPUSH", "YWPush register suc, token: " + token);
        saveTokenAndSync(ReaderApplication.getApplicationImp(), token);
    }

    @Override
    public void onFail(int code, String reason) {
        // A failed registration is only logged, and nothing here retries it.
        Logger.i("YWPUSH", "YWPush register failed, code: " + code + ", message: " + reason);
    }

    /**
     * 保存token并同步别名和标签
     *
     * @param token 注册得到的token
     */
    private void saveTokenAndSync(Context context, String token) {
        // The token is stored before the init broadcast and the register report that follow.
        PushInfoHolder.info.token = token;

        // update alias and tags.
        bindAlias(context);
        setTags(context);

        PushManager.sendInitBroadcast();
        PushManager.reportRegister();
    }

    /**
     * 设置别名
     */
    @Override
    public void bindAlias(final Context context) {
        // The alias is recorded in PushInfoHolder even when empty, but the SDK bind runs only for
        // a non-empty alias.
        final String alias =  AppConfig.PushConfig.getPushAlias(context);
        PushInfoHolder.info.alias = alias;
        if (!TextUtils.isEmpty(alias)) {
            YWPushSDK.bindAlias(context, alias, new com.ixlefen.push.callback.BindAliasCallback() {
                @Override
                public void onSuccess() {
                    Logger.i("YWPUSH", "bind alias success: " + alias);
                }

                @Override
                public void onFail(int code, String message) {
                    // A failure queues aliasTask, which calls bindAlias again and can queue itself
                    // again on another failure.
                    Logger.i("YWPUSH", "bind alias failed");
                    // 失败则重试
                    ReaderTaskManager.getInstance().addTask(aliasTask);
                }
            });
        }
    }

    /**
     * 设置标签
     */
    public void setTags(Context context) {
        // The set always holds the fixed app tag, plus the device GUID when one is available, so
        // it is never empty at the check below.
        final Set<String> tags = new HashSet<>();
        // 使用GUID做标签
        String guid = AppConfig.DeviceConfig.getGuid(ReaderApplication.getApplicationImp());
        if (!TextUtils.isEmpty(guid)) {
            PushInfoHolder.info.guid = guid;
            tags.add(guid);
        }
        tags.add("qqreadervip_1.0.0.0888_android");
        PushInfoHolder.info.tags = tags;

        if (!tags.isEmpty()) {
            YWPushSDK.setTags(context, tags, new com.ixlefen.push.callback.SetTagsCallback() {
                @Override
                public void onSuccess() {
                    Logger.i("YWPUSH", "bind tags success: " + tags.toString());
                }

                @Override
                public void onFail(int code, String message) {
                    // As with alias binding, a failure queues tagsTask, which rebuilds the tag set
                    // and tries again.
                    Logger.i("YWPUSH", "bind tags failed");
                    // 失败则重试
                    ReaderTaskManager.getInstance().addTask(tagsTask);
                }
            });
        }
    }

    /**
     * 注销小米推送的所有账号、别名和主题
     * @param context context
     */
    private void unregisterAllAccounts(Context context) {
        // Removes user accounts, aliases and topics one at a time and skips empty entries. The
        // device is unregistered from MiPush only at the end.
        List<String> allUserAccounts = MiPushClient.getAllUserAccount(context);
        if (allUserAccounts != null && !allUserAccounts.isEmpty()){
            for (String userAccount : allUserAccounts){
                if(!TextUtils.isEmpty(userAccount)){
                    MiPushClient.unsetUserAccount(context, userAccount, null);
                }
            }
        }

        List<String> allAliases = MiPushClient.getAllAlias(context);
        if (allAliases != null && !allAliases.isEmpty()) {
            for (String alias : allAliases) {
                if (!TextUtils.isEmpty(alias)) {
                    MiPushClient.unsetAlias(context, alias, null);
                }
            }
        }
        List<String> allTopics = MiPushClient.getAllTopic(context);
        if (allTopics != null && !allTopics.isEmpty()) {
            for (String topic : allTopics) {
                if (!TextUtils.isEmpty(topic)) {
                    MiPushClient.unsubscribe(context, topic, null);
                }
            }
        }
        MiPushClient.unregisterPush(context);
    }
}

/*
 * Contract each push platform implements: set up the SDK, register for pushes, bind a user alias,
 * and stop receiving pushes.
 */
package com.qq.reader.common.push.platform;

import android.app.Activity;
import android.content.Context;

public interface PlatformLifecycle {
    /**
     * 初始化SDK
     */
    void init();

    /**
     * 注册推送
     */
    void register();

    /**
     * 设置Activity
     */
    void setActivity(Activity activity);

    /**
     * 绑定别名
     * @param context 应用上下文
     */
    void bindAlias(Context context);

    /**
     * 停止接收推送
     */
    void release();
}

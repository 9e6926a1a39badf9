package com.qq.reader.liveshow.callback;

/**
 * 直播间管理 回调
 */
public interface RoomActionListener {


    /**
     * 状态变更
     */
    void onStatusChanged(int status);

    /**
     * 用户列表有更新
     */
    void onUsersUpdated(String[] liveShowMessages);

    /**
     * 重试
     */
    void onRetry();

    /**
     * 开始
     */
    void onStart();

    /**
     * 停止
     */
    void onStop();
}

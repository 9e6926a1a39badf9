package com.qq.reader.liveshow.callback;

import com.tencent.av.TIMAvManager;

import java.util.List;

/**
 * Callbacks for audio/video room events: stream push result, permission and role changes, send and
 * user-list results, event flags, and server connection state changes.
 */
public interface AvEventListener {
    /**
     * @param streamRes 推流结果
     */
    void onStreamReady(TIMAvManager.StreamRes streamRes);

    /**
     * @param hasVideoPermission 是否有视频权限
     */
    void onPermissionChanged(boolean hasVideoPermission, int messLvel);

    /**
     * @param sucess 返回是否发送成功
     * @param errMsg 发送失败后返回的消息
     */
    void onSendResult(boolean sucess, String errMsg);

    /**
     * @param success 返回是否获取成功
     * @param users   用户列表
     */
    void onUserListResult(boolean success, List<String> users, int retryCount);

    /**
     * @param role 用户身份
     */
    void onRoleChanged(int role);

    /**
     * @param sucess 返回是否成功
     */
    void onEventFlag(boolean sucess, int flag);

    /**
     * 服务器连接成功
     */
    void onConnected();

    /**
     * 服务器连接断开
     */
    void onDisconnected();

    /**
     * 重新连接服务器
     */
    void onReconnecting();
}

package com.qq.reader.common.login;

/**
 * 登录监听接口
 */
public interface LoginListener {
    /**
     * 登录回调成功
     * @param loginType 登录类型
     */
    void onLoginSuccess(int loginType);

    /**
     * 登录失败回调
     * @param message 消息文本
     * @param status 状态码
     * @param loginType 登录类型
     */
    void onLoginError(String message, int status, int loginType);
}

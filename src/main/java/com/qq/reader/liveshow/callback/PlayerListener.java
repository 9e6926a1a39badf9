package com.qq.reader.liveshow.callback;

/**
 * 播放状态
 */
public interface PlayerListener {

    /**
     * 请求播放结果返回码
     */
    void onErrorCode(int errCode);

    /**
     * 禁言
     */
    void onMute();

    /**
     * 解除禁言
     */
    void onUnmute();
}

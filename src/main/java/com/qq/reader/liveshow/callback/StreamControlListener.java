package com.qq.reader.liveshow.callback;

/**
 * 视频控制
 */
public interface StreamControlListener {


    /**
     * 设置视频是否分享
     *
     * @param bShared 是否分享，true表示分享
     * @param channel 通道ID
     */
    void setVideoState(int God, boolean bShared, int channel);

    /**
     * 成员离开
     */
    void onMembersLeft(String[] livehows);

    /**
     * 成员入场
     */
    void onMembersJoined(String[] livehows);

    /**
     * 设置麦克风是否可用
     */
    void setMicEnabled(int god, boolean enabled);

    /**
     * 禁言列表
     *
     * @param livehow 需要禁言的用户
     */
    void onMembersMuted(String[] livehow);
}

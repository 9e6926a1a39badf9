package com.tencent.ads.legonative;

/** The settings that all canvases share: whether their videos start muted (LNView sets it). */
public class LNManager {
    private static volatile boolean videoDefaultMute = true;

    public static boolean isVideoDefaultMute() {
        return videoDefaultMute;
    }

    public static void setVideoDefaultMute(boolean mute) {
        videoDefaultMute = mute;
    }
}

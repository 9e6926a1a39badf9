/*
 * Handles WHAT_VIDEO_ERROR, which the playback watchdog posts with 3000 ms or VideoErrorListener
 * posts with the remaining time in arg1. It releases the player and detaches the video view, then
 * shows the image ad if the loader has one, or exits the splash.
 */
package com.tencent.tads.view;

import android.os.Handler;
import android.os.Message;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.TadUtil;

class VideoErrorHandler extends Handler {

    final SplashAdVideoView splashVideoView;

    VideoErrorHandler(SplashAdVideoView videoView) {
        splashVideoView = videoView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case SplashAdVideoView.WHAT_VIDEO_ERROR:
                SLog.d("SplashAdVideoView", "MSG_VIDEO_ERROR");
                // 关闭视频播放
                splashVideoView.releaseMediaPlayerDelayed();
                if (splashVideoView.videoViewWrapper != null) {
                    TadUtil.safeRemoveChildView(splashVideoView.videoViewWrapper.getVideoView());
                }
                if (splashVideoView.adLoader.hasImageSize()) {
                    // arg1 becomes the image duration: 3000 from the watchdog, or for example 3500
                    // from an error that leaves that much time.
                    splashVideoView.videoSplashLeftTime = msg.arg1;
                    splashVideoView.isFromVideo = true;
                    splashVideoView.switchToImageAd();
                } else { // 如果没有有效的图片广告，直接退出广告
                    splashVideoView.exitSplash();
                }
                break;
            default:
                break;
        }
    }
}

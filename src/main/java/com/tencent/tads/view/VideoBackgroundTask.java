/*
 * Runnable posted 500 ms after the splash goes to the background. It starts the delayed player
 * release and detaches the video view at once, since the wrapper is cleared only when that release
 * later runs.
 */
package com.tencent.tads.view;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.TadUtil;

class VideoBackgroundTask implements Runnable{

    final SplashAdVideoView splashVideoView;

    VideoBackgroundTask(SplashAdVideoView videoView) {
        splashVideoView = videoView;
    }

    @Override
    public void run() {
        SLog.d("SplashAdVideoView", "MSG_VIDEO_ENTER_BACKGROUND");
        splashVideoView.releaseMediaPlayerDelayed();
        if (splashVideoView.videoViewWrapper != null) {
            TadUtil.safeRemoveChildView(splashVideoView.videoViewWrapper.getVideoView());
        }
    }

}

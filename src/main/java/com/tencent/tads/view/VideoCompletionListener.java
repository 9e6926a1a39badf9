/*
 * On playback completion, schedules the splash dismissal 200 ms later on API 21 and above and 100
 * ms later on older systems, unless the splash is already closed. The logged value is the time
 * since playSplashVideo began.
 */
package com.tencent.tads.view;

import android.media.MediaPlayer;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.DeviceUtil;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final SplashAdVideoView splashVideoView;
    final long startTime;

    VideoCompletionListener(SplashAdVideoView videoView, long startTime) {
        splashVideoView = videoView;
        this.startTime = startTime;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        SLog.d("SplashAdVideoView", "videoview onCompletion: " + (System.currentTimeMillis() - startTime));

        if (!splashVideoView.splashClosed) {
            if (DeviceUtil.getSdkVersion() >= 21) {
                splashVideoView.scheduleDismiss(200);
            } else {
                splashVideoView.scheduleDismiss(100);
            }
        }
    }

}

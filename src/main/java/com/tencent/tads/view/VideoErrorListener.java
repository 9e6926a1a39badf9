/*
 * On a playback error, computes how much of the video time life remains. It either hands that time
 * to VideoErrorHandler for an image fallback or dismisses the splash at once, and reports a
 * resource check for the ad order.
 */
package com.tencent.tads.view;

import android.media.MediaPlayer;
import android.os.Message;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.report.SplashReporter;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final SplashAdVideoView splashVideoView;
    final long startTime;

    VideoErrorListener(SplashAdVideoView videoView, long startTime) {
        splashVideoView = videoView;
        this.startTime = startTime;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        long cost = System.currentTimeMillis() - startTime;
        // With a video time life of 5000, an error after 1500 ms leaves 3500 > 2000, so the image
        // is shown for 3500 ms; an error after 3500 ms leaves 1500 and the splash closes
        // immediately.
        int left = (int) (splashVideoView.adLoader.getVideoTimeLife() - cost);
        SLog.w("SplashAdVideoView", "videoview is on error, what: " + what + ", extra: " + extra + ", left: " + left);
        // 如果剩余时间大于2s，使用剩余的时间
        splashVideoView.handler.removeMessages(SplashAdVideoView.WHAT_VIDEO_ERROR);
        // The watchdog was removed just before, so only this fallback runs.
        if (left > 2000) {
            Message errorMsg = splashVideoView.handler.obtainMessage(SplashAdVideoView.WHAT_VIDEO_ERROR, left, 0);
            errorMsg.sendToTarget();
        } else {
            splashVideoView.dismissSplashImmediately();
        }
        SplashReporter.getInstance().fillResourceCheck(1257, splashVideoView.adLoader.getOrder());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

}

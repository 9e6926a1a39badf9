/*
 * When the player is prepared, hands it to the splash view, applies the ad volume (0 to 1) to both
 * channels, registers the volume receiver and cancels the watchdog. On API 17 and above, the video
 * is revealed only at the first rendered frame through VideoInfoListener; older systems reveal it
 * at once.
 */
package com.tencent.tads.view;

import android.media.MediaPlayer;
import android.os.Build;

import com.tencent.adcore.utility.SLog;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final SplashAdVideoView splashVideoView;
    final float volume;

    VideoPreparedListener(SplashAdVideoView videoView, float volume) {
        splashVideoView = videoView;
        this.volume = volume;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        SLog.d("SplashAdVideoView", "videoview on prepared");
        if (Build.VERSION.SDK_INT >= 17) {
            mp.setOnInfoListener(new VideoInfoListener(this));
        } else {
            splashVideoView.doPreVideoPlay();
        }

        // Must be set before registerVideoVolumeReceiver, which returns early without a player.
        splashVideoView.mediaPlayer = mp;
        // 设置音量
        mp.setVolume(volume, volume);

        // 监听音量变化
        splashVideoView.registerVideoVolumeReceiver();
        splashVideoView.handler.removeMessages(SplashAdVideoView.WHAT_VIDEO_ERROR);
    }

}

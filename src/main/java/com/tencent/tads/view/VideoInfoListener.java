/*
 * Info listener that VideoPreparedListener installs on API 17 and above. When the player reports
 * its first rendered frame, it reveals the video through doPreVideoPlay. It returns true for every
 * info event.
 */
package com.tencent.tads.view;

import android.media.MediaPlayer;

import com.tencent.adcore.utility.SLog;

final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    final VideoPreparedListener preparedListener;

    VideoInfoListener(VideoPreparedListener videoListener) {
        preparedListener = videoListener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        SLog.d("SplashAdVideoView", "videoview, mMediaPlayer onInfo, what: " + what + ", extra: " + extra);
        if (what == 3) {// MEDIA_INFO_VIDEO_RENDERING_START
            preparedListener.splashVideoView.doPreVideoPlay();
        }
        return true;
    }

}

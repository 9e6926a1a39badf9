/*
 * Runnable that releases the splash video view's media player when run; releaseMediaPlayerDelayed
 * posts it on a delay.
 */
package com.tencent.tads.view;

class ReleaseMediaPlayerTask implements Runnable {

    final SplashAdVideoView splashVideoView;

    ReleaseMediaPlayerTask(SplashAdVideoView videoView) {
        splashVideoView = videoView;
    }

    @Override
    public void run() {
        splashVideoView.releaseMediaPlayer();
    }

}

/*
 * Runnable that asks the splash view's ad loader for the splash bitmap; it is run on a background
 * executor so the image is ready before an image fallback.
 */
package com.tencent.tads.view;

class SplashAdLoadTask implements Runnable {

    final SplashAdVideoView splashVideoView;

    SplashAdLoadTask(SplashAdVideoView videoView) {
        splashVideoView = videoView;
    }

    @Override public void run() {
        splashVideoView.adLoader.getSplashBitmap();
    }
}

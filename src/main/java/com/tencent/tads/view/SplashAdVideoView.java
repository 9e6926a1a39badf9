/*
 * Plays the splash ad video and falls back to the image ad, or exits, when playback fails, stalls,
 * or the app goes to the background. showSplashAd starts playback and posts a 2-second watchdog
 * message to handler. The prepared, info, error and completion listeners then reveal the video,
 * cancel the watchdog, schedule dismissal or switch to the image. The fields timeLife, isFromVideo
 * and videoSplashLeftTime are shared with those listeners and the base class, and they carry the
 * remaining display time into the image fallback. The release paths shown here go through
 * releaseMediaPlayerDelayed, which first unregisters the volume receiver.
 */
package com.tencent.tads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.splash.SplashAdView;
import com.tencent.tads.splash.SplashConfigure;
import com.tencent.tads.splash.SplashManager;
import com.tencent.tads.utility.TadUtil;

public class SplashAdVideoView extends SplashAdView {

    /**
     * Message code handled by VideoErrorHandler. Before posting it, both playSplashVideo and
     * VideoErrorListener remove any pending copy, so at most one fallback is queued.
     */
    static final int WHAT_VIDEO_ERROR = 4;

    /**
     * The watchdog sends this as arg1, and VideoErrorHandler turns it into videoSplashLeftTime. A
     * video that is not prepared within 2000 ms therefore falls back to a 3000 ms image ad.
     */
    static final int VIDEO_MAX_TIME = 3000;

    /**
     * Maximum music stream volume, read in playSplashVideo. It stays 0 until then, which stops the
     * volume receiver from registering and from dividing by it.
     */
    float maxVolume;
    // 视频播放
    MediaPlayer mediaPlayer;

    /**
     * Registered only after the player is prepared. Unregistering keeps this reference, so a
     * repeated unregister relies on the swallowed exception.
     */
    VolumeChangeReceiver volumeReceiver;

    /**
     * Display time handed to the image fallback; getStartHomeTaskDelay returns it instead of the
     * loader's time life once isFromVideo is set.
     */
    long videoSplashLeftTime = 0;

    /**
     * VideoErrorHandler uses the no-argument Handler constructor, so it binds to the Looper of the
     * thread that builds this view; watchdog and error fallbacks run there.
     */
    Handler handler = new VideoErrorHandler(this);

    /**
     * Guards doPreVideoPlay so it takes effect once, even if it is called more than once.
     */
    boolean videoStarted = false;

    /**
     * Set when the image ad replaces the video. It stops showStartTime from being reset,
     * suppresses the entrance animation, and switches the home-task delay to videoSplashLeftTime.
     */
    boolean isFromVideo = false;

    VideoViewWrapper videoViewWrapper;

    public SplashAdVideoView(Context context, SplashAdLoader adLoader,
                             SplashManager.OnSplashAdShowListener onSplashAdShowListener) {
        super(context, adLoader, onSplashAdShowListener);
    }

    // 视频开始播放时显示视频，并开始入场动画或倒计时
    void doPreVideoPlay() {
        // Reveals the video layout that playSplashVideo hid and hides the splash image. With an
        // entrance animation listener, the video is paused until doWhenInformSplashAnimFinished
        // resumes it and schedules dismissal; otherwise dismissal is scheduled after timeLife
        // right away.
        if (!videoStarted) {
            onShow(1);
            // setAlpha exists from API 11; on older systems playSplashVideo never set the alpha to
            // 0 either.
            if (Build.VERSION.SDK_INT >= 11) {
                videoLayout.setAlpha(1f);
            }

            ImageView iv = splashLayout.getImageView();
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }

            if (SplashManager.getOnLoadAnimationListener() != null) {
                if (videoViewWrapper != null) {
                    SLog.d("SplashAdVideoView", "doPreVideoPlay, hasPreSplashAnim pause videoView");
                    videoViewWrapper.pause(); // 暂停
                }
                startPreSplashAnim();
            } else {
                scheduleDismiss(timeLife);
            }

            videoStarted = true;
        }
    }

    // 监听音量变化
    void registerVideoVolumeReceiver() {
        SLog.d("SplashAdVideoView", "registerVideoVolumeReceiver");
        // Needs both the maximum volume and the prepared player, so it must run after
        // VideoPreparedListener stores mediaPlayer; otherwise nothing is registered.
        if (maxVolume <= 0 || mediaPlayer == null) {
            return;
        }
        // A registration failure is swallowed, leaving the player at the volume set in onPrepared.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            volumeReceiver = new VolumeChangeReceiver();
            mContext.registerReceiver(volumeReceiver, filter);
        } catch (Throwable e) {
        }
    }

    @Override
    public void showSplashAd() {
        if (isReadyToShow()) {
            boolean isPlayVideoSuccess = playSplashVideo();
            // 如果播放成功，使用视频本身计时
            if (isPlayVideoSuccess) {
                // Passes the video time life to the base class, the same value playSplashVideo
                // stored in timeLife.
                forceCloseSplash(adLoader.getVideoTimeLife());
            }
        }
    }

    /**
     * Returns true once playback has started and the listeners are installed; any exception is
     * logged and yields false, and showSplashAd then does nothing more.
     */
    private boolean playSplashVideo() {

        boolean isPlayVideoSuccess = false;
        try {
            final long startTime = System.currentTimeMillis();
            final String videoPath = adLoader.getVideoPath();
            // From here on timeLife holds the video time life; doPreVideoPlay and
            // doWhenInformSplashAnimFinished schedule dismissal from it.
            timeLife = adLoader.getVideoTimeLife();
            SLog.i("SplashAdVideoView", "showSplashVideoAd " + videoPath
                    + ", timeLife: " + timeLife);
            videoLayout = splashLayout.getVideoLayout();
            if (Build.VERSION.SDK_INT >= 11) {
                // The video stays invisible until doPreVideoPlay sets the alpha back to 1, at the
                // first rendered frame or at prepare on older systems.
                videoLayout.setAlpha(0f);
            }
            videoViewWrapper = splashLayout.getVideoViewWrapper();
            if (videoLayout != null && videoViewWrapper != null
                    && videoViewWrapper.getVideoView() != null) {
                prepareAdViews();
                videoViewWrapper.setVideoPath(videoPath);
                // Only the system video view is resized here; the texture view scales itself in
                // onMeasure.
                videoViewWrapper.resizeVideoArea(TadUtil.sWidth, TadUtil.sHeight);

                AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // VolumeChangeReceiver later divides the stream volume by this maximum.
                maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = adLoader.getVolume();
                // Ad volume is a percentage: 60 becomes 0.6, which onPrepared applies to both
                // channels. A value of 0 or below also turns audio focus requests off.
                float volLeft = ((float) volume) / 100;
                SLog.d("SplashAdVideoView", "showSplashVideoAd, adVolumn: " + volLeft);
                if (volLeft <= 0) {
                    videoViewWrapper.setAudioFocus(false);
                }
                videoViewWrapper.start();
                // Watchdog: if onPrepared has not removed this message within 2000 ms,
                // VideoErrorHandler releases the player and falls back with VIDEO_MAX_TIME in
                // arg1.
                handler.removeMessages(WHAT_VIDEO_ERROR);
                Message errorMsg = handler.obtainMessage(WHAT_VIDEO_ERROR,
                        VIDEO_MAX_TIME, 0);
                handler.sendMessageDelayed(errorMsg, 2000);

                // The completion and error listeners keep startTime; the error listener subtracts
                // the elapsed time from the video time life to decide between fallback and
                // immediate close.
                videoViewWrapper.setOnCompletionListener(new VideoCompletionListener(this, startTime));

                videoViewWrapper.setOnErrorListener(new VideoErrorListener(this, startTime));
                videoViewWrapper.setOnPreparedListener(new VideoPreparedListener(this, volLeft));
                isPlayVideoSuccess = true;
            } else {
                SLog.v("SplashAdVideoView",
                        "showSplashVideoAd, frameLayout == null || mVideoViewWrapper == null || mVideoViewWrapper.getVideoView() == null");
            }
        } catch (Throwable e) {
            SLog.e("SplashAdVideoView", "showSplashVideoAd error.", e);
        }
        return isPlayVideoSuccess;
    }

    // 释放广告音量监听
    private void unregisterVolumeReceiver() {
        SLog.d("SplashAdVideoView", "unregisterVideoVolumeReceiver");
        if (volumeReceiver != null) {
            try {
                mContext.unregisterReceiver(volumeReceiver);
            } catch (Throwable e) {
            }
        }
    }

    // 延迟释放视频，延迟至少500毫秒
    final void releaseMediaPlayerDelayed() {
        // The receiver is removed first so volume broadcasts stop reaching the player before it is
        // released.
        unregisterVolumeReceiver();
        // Enforces a floor of 500 ms: a configured 200 becomes 500, while 800 stays 800.
        int delay = SplashConfigure.releaseMediaPlayerDelay >= 500 ?
                SplashConfigure.releaseMediaPlayerDelay : 500;
        SLog.d("SplashAdVideoView", "releaseMediaPlayer delay: " + delay);
        if (delay > 0) {
            TadUtil.runOnUiThread(new ReleaseMediaPlayerTask(this), delay);
        } else {
            releaseMediaPlayer();
        }
    }

    final void releaseMediaPlayer() {
        SLog.d("SplashAdVideoView", "releaseMediaPlay");
        // Stops playback, detaches the view, and clears all three listeners so no late callback
        // reaches this view. Dropping the wrapper makes a second call skip this block.
        if (videoViewWrapper != null) {
            try {
                videoViewWrapper.stopPlayback();
            } catch (Throwable e) {
                SLog.e("SplashAdVideoView", "releaseMediaPlay.", e);
            }
            TadUtil.safeRemoveChildView(videoViewWrapper.getVideoView());
            videoViewWrapper.setOnCompletionListener(null);
            videoViewWrapper.setOnErrorListener(null);
            videoViewWrapper.setOnPreparedListener(null);
            videoViewWrapper = null;
        }
        // Stop and release sit in separate try blocks so a failed stop still releases. The field
        // is then nulled so repeated calls and the volume receiver see no player.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Throwable e) {
                SLog.w("SplashAdVideoView",
                        "releaseMediaPlayer, mediaplayer stop error.");
            }
            try {
                mediaPlayer.release();
            } catch (Throwable e) {
                SLog.w("SplashAdVideoView",
                        "releaseMediaPlayer, mediaplayer release error.");
            }
            mediaPlayer = null;
        }

    }

    @Override
    protected void onSwitchFront(boolean focus) {
        // Here timeLife is the remaining time computed by onSwitchBackground; 0 means the time ran
        // out while in the background.
        if (timeLife > 0) {
            boolean isValidImageAd = adLoader.hasImageSize();
            SLog.d("SplashAdVideoView", "onSwitchFront, isValidImageAd: " + isValidImageAd);
            // 视频仍有剩余时长且有有效的图片广告时，改为展示图片广告
            if (isValidImageAd) {
                // The remaining time becomes videoSplashLeftTime, and the image ad is closed after
                // that same time.
                videoSplashLeftTime = timeLife;
                isFromVideo = true;
                switchToImageAd();
                forceCloseSplash(timeLife);
            } else { //如果没有有效的图片广告，直接退出广告
                exitSplash();
            }
        } else {
            exitSplash();
        }
    }

    @Override
    protected void onSwitchBackground(long elapsedTime) {
        // 关闭视频播放
        TadUtil.runOnUiThread(new VideoBackgroundTask(this), 500);
        // Remaining time is the ad time life minus the time spent away, floored at 0. For 5000 ms,
        // 1200 ms away leaves 3800, while 6000 ms away gives 0 and onSwitchFront exits. The image
        // is fetched in advance on the executor so switchToImageAd has it on return.
        timeLife = Math.max(0, adLoader.getTimelife() - elapsedTime);
        // 提前请求图片广告
        PriorityExecutor.getInstance().getExecutor()
                .execute(new SplashAdLoadTask(this));

    }

    @Override
    protected long getStartHomeTaskDelay() {
        SLog.d("SplashAdVideoView", "getStartHomeTaskDelay, mVideoSplashLeftTime: " + videoSplashLeftTime + ", isFromVideo: " + isFromVideo);
        // After a fallback the home task waits only for the time left, not the full time life.
        return isFromVideo ? videoSplashLeftTime : adLoader.getTimelife();
    }

    @Override
    protected boolean shouldCallDismissSplashWithCountDownRunnableInImage() {
        // 从视频切到图片，且下载弹框正在显示时，不启动倒计时关闭
        boolean isExternalAppDialogShowing = externalAppDialogTime > 0
                && externalAppDialog != null
                && externalAppDialog.isShowing();
        // False only when the image replaced the video and the external-app dialog is showing; in
        // every other case the image countdown dismissal runs.
        boolean shouldCall = !isFromVideo || !isExternalAppDialogShowing;
        SLog.d("SplashAdVideoView", "shouldCallDismissSplashWithCountDownRunnableInImage, isFromVideo: " + isFromVideo
                + ", isExternalAppDialogShowing: " + isExternalAppDialogShowing);
        return shouldCall;
    }

    @Override
    protected boolean shouldCallPreSplashAnim() {
        // 是否在视频播放时播放入场动画
        SLog.d("SplashAdVideoView", "shouldCallPreSplashAnim, isFromVideo: " + isFromVideo);
        // The entrance animation is offered only with a registered listener and never for an image
        // shown as a video fallback.
        return SplashManager.getOnLoadAnimationListener() != null && !isFromVideo;
    }

    @Override
    protected void onShow(int delay) {
        super.onShow(delay);
        // After a fallback, showStartTime keeps the value set when the video was first shown.
        if (!isFromVideo) {
            showStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onRelease() {
        // Both onRelease and recycle use the delayed release, with its floor of 500 ms.
        releaseMediaPlayerDelayed();
    }

    @Override
    protected void recycle() {
        super.recycle();
        releaseMediaPlayerDelayed();
    }

    @Override
    protected void doWhenInformSplashAnimFinished() {
        try {
            SLog.d("SplashAdVideoView", "doWhenInformSplashAnimFinished, mVideoViewWrapper: " + videoViewWrapper);
            // If the player is already released, only the dismissal after timeLife is scheduled.
            if (videoViewWrapper == null) {
                scheduleDismiss(timeLife);
                return;
            }
            // Resumes the video that doPreVideoPlay paused; dismissal is then scheduled 500 ms
            // beyond timeLife, even if start throws.
            videoViewWrapper.start();
        } catch (Throwable e) {
            SLog.e("SplashAdVideoView", "mMediaPlayer start error." + e);
        }
        scheduleDismiss(timeLife + 500);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        SLog.d("SplashAdVideoView", "onWindowVisibilityChanged, visibility: " + visibility);
        // 当视频隐藏时，取消监听
        if (View.GONE == visibility) {
            unregisterVolumeReceiver();
        }
    }

    @Override
    protected void pauseSplash() {
        super.pauseSplash();
        // 暂停视频播放
        if (videoViewWrapper != null) {
            // Pauses only while a wrapper exists; after release this does nothing.
            videoViewWrapper.pause();
        }

    }

    @Override
    protected boolean shouldShowPreloadedTips() {
        // 是否提示已预加载
        return SplashConfigure.allowAlreadyPreloadedTips;
    }

    private class VolumeChangeReceiver extends BroadcastReceiver {

        /**
         * Last volume applied. It starts at 0, so a first broadcast reporting 0 is ignored.
         */
        private int lastVolume;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TadUtil.isSame("android.media.VOLUME_CHANGED_ACTION", action)) {
                if (maxVolume <= 0) {
                    return;
                }
                // Reads the outer field on each broadcast, so a player released and nulled in the
                // meantime is skipped.
                MediaPlayer mediaPlayer = SplashAdVideoView.this.mediaPlayer;

                if (mediaPlayer != null) {
                    // Only the music stream is mirrored, the stream whose maximum was read; a
                    // broadcast without the extra gives -1 and returns.
                    int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                    if (streamType != AudioManager.STREAM_MUSIC) {
                        return;
                    }
                    int volume = intent.getIntExtra(
                            "android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                    if (volume != lastVolume) {
                        lastVolume = volume;
                        // Maps the stream level to the player's 0 to 1 range: 9 of 15 gives 0.6. A
                        // missing value of -1 gives a negative result that the range check skips.
                        float vol = volume / maxVolume;
                        if (vol >= 0 && vol <= 1) {
                            try {
                                mediaPlayer.setVolume(vol, vol);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            }
        }

    }
}

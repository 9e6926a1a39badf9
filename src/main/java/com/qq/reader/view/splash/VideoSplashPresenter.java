/*
 * Plays a bundled or locally cached video as the splash ad, and falls back to the default splash
 * when there is no usable video. loadAd picks the source and calls either playVideo or onStart2.
 * Each path sets finished once the splash is ready and, if the splash is shown, starts the
 * activity's countdown. getDelayTime tells the activity how much longer to hold the splash,
 * measured from startTime. onPause and onResume cancel and restart that countdown and move the
 * video past the paused time, while stats go through runInBackground.
 */
package com.qq.reader.view.splash;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.common.imageloader.core.config.ImageLoaderConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.StatProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoSplashPresenter extends AbstractSplashAd {

    /**
     * Cache folder for downloaded splash videos; loadAd names each file after the last path
     * segment of the ad's URL.
     */
    private static final String videoDir = ImageLoaderConfig.cacheDir + "splash" + File.separator + "video" + File.separator;


    private VideoView videoView;
    private TextView skipButton;
    private SplashBaseActivity activity;
    private AdvItem adv;
    /**
     * Start of the current splash in ms; getDelayTime measures elapsed display time from it.
     */
    private long startTime = 0;
    /**
     * Planned video display time in ms, set from the ad's duration in seconds.
     */
    private long showDuration = 2000;
    /**
     * True while the video path is active; getDelayTime then uses showDuration instead of the
     * short default timings.
     */
    private boolean videoPlaying = false;
    /**
     * Set by onStart2, or by the first prepared or error callback from playVideo, once the splash
     * may count down. The video listeners check it so the countdown is not started twice.
     */
    private boolean finished = false;
    private boolean notPrepared = true;     //视频资源未准备好
    private long pauseTime = 0;     //最后一次调用onPause方法时的系统时间

    @Override
    public void setAdvInfo(AdvItem adv) {
        this.adv = adv;
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_video;
    }

    @Override
    public void bindViews(SplashBaseActivity activity) {
        this.activity = activity;
        videoView = this.activity.findViewById(R.id.videoView);
        skipButton = this.activity.findViewById(R.id.btn_splash_skip);
        // Skipping closes the splash at once. The stat runs in the background and carries the ad
        // id from the button tag, or "0" when there is none.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("origin", "0");
                        if (skipButton.getTag() != null) {
                            AdvItem adv = (AdvItem) skipButton.getTag();
                            if (adv != null) {
                                map.put("origin", String.valueOf(adv.getId()));
                            }
                        }
                        RDM.stat("event_D320", map, activity.getApplicationContext());
                    }
                });
                activity.finishSplash();
                StatProxy.onClick(v);
            }
        });

        activity.findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video view's tag is set only for cached ads whose display type is not 5, so
                // taps do nothing for other ads and for the default splash.
                if (videoView.getTag() != null && videoView.getTag() instanceof AdvItem) {
                    final AdvItem adv = (AdvItem) videoView.getTag();
                    String url = adv.getActionUrl();
                    // URLs the URL center recognises are opened with request code 10000; others
                    // run the ad's own click action. cancelFinishSplash is called afterwards
                    // either way.
                    if (URLCenter.isMatchQURL(url)) {
                        try {
                            URLCenter.excuteURL(activity, url,
                                    new JumpActivityParameter().setRequestCode(10000));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        adv.getClickAction().doAction(activity);
                    }
                    activity.cancelFinishSplash();

                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<>();
                            map.put("origin", String.valueOf(adv.getId()));
                            RDM.stat("event_C101", map, ReaderApplication.getApplicationImp());
                        }
                    });
                }
                StatProxy.onClick(view);
            }
        });
    }

    private void resetVideoState() {
    }

    /**
     * Default splash path: a SplashADVActivity is simply closed. Other activities hide the video
     * and skip button, reset notPrepared and startTime, and count down at once if the splash is
     * shown.
     */
    @Override
    public void onStart2() {
        if (activity instanceof SplashADVActivity) {
            activity.finish();
        } else {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    RDM.stat("event_D231", null, ReaderApplication.getApplicationImp());
                }
            });
            videoView.setVisibility(View.GONE);
            videoPlaying = false;
            ReaderApplication.timeLog.addSplit("showDefaultSplash createFixtScreenBitmap");
            startTime = System.currentTimeMillis();
            notPrepared = true;
            skipButton.setVisibility(View.GONE);
            ReaderApplication.timeLog.addSplit("showDefaultSplash setImageBitmap");
            finished = true;
            if (activity.splashShown) {
                activity.startSplashCountdown();
            }
        }
    }

    /**
     * Sets the display clock and all listeners before the source is set, so the callbacks
     * triggered by loading the source are in place.
     */
    private void playVideo(String vidioLocalUrl) {
        videoPlaying = true;
        startTime = System.currentTimeMillis();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Only the first of error, prepared or default-path completion starts the
                // countdown; a later error only logs and reports.
                if (!finished) {
                    finished = true;
                    videoPlaying = false;
                    if (activity.splashShown) {
                        activity.startSplashCountdown();
                    }
                }
                Logger.e("video", "splash video is on error");
                long advId = 0;
                if (skipButton != null && skipButton.getTag() instanceof AdvItem) {
                    final AdvItem adv = (AdvItem) skipButton.getTag();
                    advId = adv.getId();
                }
                // The reported ad id is 0 when the skip button carries no ad, as with bundled
                // resource videos. Returning true tells VideoView the error is handled, so it
                // shows no error dialog of its own.
                DisplayUtils.reportError(new RuntimeException("advId is " + advId), "play_video_fail");
                return true;
            }
        });

        // The rendering-start code needs API 17. The first rendered frame clears the view
        // background, and a lagging video track drops to the default splash.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                    } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        onStart2();
                    }
                    return false;
                }
            });
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ReaderApplication.timeLog.addSplit("onPrepared Video");
                videoView.setVisibility(View.VISIBLE);
                // If starting playback throws, the default splash takes over and none of the
                // marking and stats below run.
                try {
                    mp.setLooping(false);
                    mp.start();
                } catch (Exception e) {
                    onStart2();
                    e.printStackTrace();
                    return;
                }

                CommStat.record(90, 1);
                // From here on, onTick shows the skip button.
                notPrepared = false;
                ReaderApplication.timeLog.addSplit("Video tag about");
                if (adv != null) {
                    adv.markShown(ReaderApplication.getApplicationImp());
                }
                ReaderApplication.timeLog.addSplit("Video save adv time");
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (adv != null) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("origin", String.valueOf(adv.getId()));
                            RDM.stat("event_B91", map, activity.getApplicationContext());
                        }
                    }
                });
                ReaderApplication.timeLog.addSplit("setSplashImage RDMEvent");
                if (!finished) {
                    finished = true;
                    if (activity.splashShown) {
                        activity.startSplashCountdown();
                    }
                }
            }
        });
        // Bundled resource videos are loaded by URI; cached files are loaded by path.
        if (vidioLocalUrl.startsWith("android.resource://")) {
            videoView.setVideoURI(Uri.parse(vidioLocalUrl));
        } else {
            videoView.setVideoPath(vidioLocalUrl);
        }
    }

    @Override
    public void loadAd() {
        // Source order: a bundled android.resource video always plays, even on first install.
        // Otherwise, except on first install, a valid ad whose file is already cached plays, and
        // anything else falls back to onStart2.
        if (videoView != null) {
            if (adv != null && adv.getImageUrl() != null && adv.getImageUrl().startsWith("android.resource://")) {
                // Duration is given in seconds, so 3 becomes 3000 ms.
                showDuration = adv.getDuration() * 1000;
                playVideo(adv.getImageUrl());
            } else if (!ReaderApplication.isFirstInstall) {
                if (adv == null || !adv.isValid(ReaderApplication.getApplicationImp())) {
                    onStart2();
                } else {
                    final AdvItem advClone = adv;

                    if (TextUtils.isEmpty(advClone.getImageUrl())) {
                        onStart2();
                    } else {
                        // The file name is the URL's last segment: a URL ending in /a/b.mp4 maps
                        // to videoDir + b.mp4.
                        final File videoFile = new File(videoDir + advClone.getImageUrl().substring(advClone.getImageUrl().lastIndexOf("/") + 1));
                        if (videoFile.exists()) {

                            resetVideoState();
                            showDuration = advClone.getDuration() * 1000;
                            if (advClone.getDisplayType() != 5) {
                                videoView.setTag(advClone);
                            }
                            skipButton.setTag(advClone);
                            ReaderApplication.timeLog.addSplit("setSplashImage setTag");
                            playVideo(videoFile.getAbsolutePath());
                            ReaderApplication.timeLog.addSplit("setSplashImage play video method end ");
                            // The shared show counter is raised only when canShowAdv passes for
                            // this fixed position id.
                            if (AdvManager.canShowAdv(ReaderApplication.getApplicationImp(), "204218")) {
                                // 更新展示次数
                                AdvManager.setShowCount(AdvManager.getShowCount() + 1);
                            }
                        } else {
                            onStart2();
                        }

                        // A download to the same cache path is submitted whether or not the file
                        // already existed.
                        final ReaderDownloadTask task = new ReaderDownloadTask(
                                ReaderApplication.getApplicationImp(),
                                videoFile.getPath(), advClone.getImageUrl());
                        TaskScheduler.getInstance().submit(task);
                    }
                }
            } else {
                // 第一次安装，不需要加载广告，直接显示一个默认的闪屏
                onStart2();
            }
        }
    }

    @Override
    public long getDelayTime() {
        // Remaining hold time in ms, never negative. For video it is showDuration minus elapsed
        // time, e.g. 3000 − 1200 = 1800. For the default splash it is 250 ms on first install or
        // 450 ms otherwise, minus elapsed time, so after 300 ms a later launch returns 150.
        long now = System.currentTimeMillis();
        long display = now - startTime;
        if (videoPlaying) {
            if (display < showDuration) {
                return showDuration - display;
            }
        } else {
            long time = -1;
            if (ReaderApplication.isFirstInstall) {
                // 第一次安装，闪屏时间是250ms
                time = 250 - display;
            } else {
                time = 450 - display;
            }
            if (time >= 0) {
                return time;
            }
        }
        return 0;
    }

    @Override
    public void onTick(int i) {
        if (!notPrepared) { //视频资源准备好才显示跳过按钮
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
        // The seconds text is updated even while the button is hidden.
        skipButton.setText("跳过" + i);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onPause() {
        // Records the pause time and cancels both the pending close and the countdown, so onResume
        // must either restart or close the splash itself.
        pauseTime = System.currentTimeMillis();
        videoView.pause();
        activity.cancelFinishSplash();
        activity.cancelSplashCountdown();
    }

    @Override
    public void onResume() {
        // Acts only on a resume that follows onPause, and only once the splash is shown and ready.
        // Because startTime is not moved, time spent paused counts toward the display time.
        if (pauseTime != 0) {
            if (activity.splashShown && isFinished()) {
                if (getDelayTime() <= 0) {
                    //停止播放视频，关闭闪屏界面
                    videoView.stopPlayback();
                    activity.finishSplash();
                    return;
                } else {
                    // Moves the video ahead by the time spent paused: at position 1000 ms and away
                    // for 500 ms, it seeks to 1500 ms, keeping the video in step with
                    // getDelayTime.
                    long pausedTimePassed = System.currentTimeMillis() - pauseTime;
                    //跳转到该关闭的时刻
                    videoView.seekTo((int) (pausedTimePassed + videoView.getCurrentPosition()));
                    videoView.resume();
                    //重新计时
                    activity.startSplashCountdown();
                }
            }
        }
        pauseTime = 0;
    }

    @Override
    public void onIntent(Intent intent) {
        //no-op
    }

    @Override
    public void release() {
        videoView.stopPlayback();
    }

    /**
     * Wraps the runnable in a short scheduler task, calling super.run before the runnable.
     */
    private void runInBackground(final Runnable rdmRun) {
        TaskScheduler.getInstance().submit(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                rdmRun.run();
            }
        });
    }
}

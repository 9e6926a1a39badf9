/*
 * Plays a video ad inside a widget: a MediaPlayer renders into a TextureView placed in a lower
 * frame layer, and an upper frame layer holds the cover image, a center play button and a loading
 * spinner. applyProperties fills videoInfo and starts the flow: videos of type "short" are first
 * downloaded by ResourceLoader and then set up from the local file, looping, while other videos
 * are set up with the remote URL. startPlay does nothing until both isPlayerReady and
 * isSurfaceReady are set; it then calls prepareAsync, and onPrepared starts playback, pausing
 * again at once if the view is off screen. mCurrentState follows the player lifecycle and, through
 * isInPlaybackState, gates MediaPlayer calls, while onEvent pauses or resumes according to screen
 * position, the page-pause flag and whether the user paused. A handler reports the position every
 * second, and detaching releases the player, the loads and the handler.
 */
package com.tencent.ads.legonative.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.ads.legonative.LNManager;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.loader.ResourceLoader;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;
import com.tencent.ads.legonative.widget.views.CustomMediaController;
import com.tencent.ads.legonative.widget.views.ScaleTextureView;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class LNVideoView extends HookFrameLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener, LNWidget, ResourceLoader.LoadListener,
        CustomMediaController.MediaPlayerControl {

    private static final String TAG = LNVideoView.class.getSimpleName();

    /**
     * Lifecycle states held in mCurrentState; isInPlaybackState refuses MediaPlayer calls in
     * ERROR, IDLE and PREPARING.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * releaseMediaPlayer puts this back to IDLE, which is the state in which start() rebuilds a
     * released player.
     */
    private int mCurrentState = STATE_IDLE;

    /**
     * The same instance is the payload of every video event, so listeners read its current
     * currentPosition, videoLoad and videoDuration.
     */
    private VideoInfo videoInfo = new VideoInfo();

    private ScaleTextureView textureView;
    private MediaPlayer mediaPlayer;
    /**
     * Kept so that when a new SurfaceTexture arrives, the previous Surface can be released after
     * the player has switched to the new one.
     */
    private Surface playerSurface;
    /**
     * Last value from the buffering listener, returned by getBufferPercentage; 0 before the first
     * update.
     */
    private int currentBufferPercentage;
    private CustomMediaController mediaController;

    private FrameLayout playerLay;
    private FrameLayout centerLay;
    private ImageView centerPlayIv;
    private ImageView videoCoverIv;
    private ProgressBar centerProgressBar;

    /**
     * When true and the last reported network is not "wifi", a non-short video is paused as a user
     * action and the center play button is shown, both in onPrepared and on event 10005.
     */
    private boolean isPlayInWifi;
    /**
     * Set by onSurfaceTextureAvailable and cleared by onSurfaceTextureDestroyed; startPlay
     * requires it.
     */
    private boolean isSurfaceReady;
    /**
     * Set once setupPlayer has configured the player without an exception; startPlay requires it.
     */
    private boolean isPlayerReady;

    /**
     * Taken in applyProperties; onPrepared subtracts it to get videoInfo.videoLoad in
     * milliseconds.
     */
    private long videoStartLoadTime;
    /**
     * Set by pause(isUserAction) and cleared by start(); while true, the automatic resumes on
     * events 30001, 10003 and 20002 are skipped.
     */
    private boolean isUserActionPause;
    /**
     * Set by event 20001 and cleared by 20002; while true, isShowInScreen returns false and mute
     * events 10004 are ignored.
     */
    private boolean isPagePause;
    /**
     * 0 means unset; getWidgetWidth and getWidgetHeight then fall back to the device size.
     */
    private int width;
    private int height;
    private String widgetId;
    /**
     * Payload of the last event 10005; it is null until then, and null does not equal "wifi".
     */
    private String network;
    private boolean isMute;

    private int videoWidth;
    private int videoHeight;

    /**
     * Progress ticker for what=0 messages, bound to the looper of the thread that builds the view.
     * Each message posts event 30014 with the current position while in a playback state, then
     * schedules itself again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isInPlaybackState() && mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // A real position of 0 is reported as -1, matching getCurrentPosition and the
                // VideoInfo default.
                if (currentPosition == 0) {
                    currentPosition = -1;
                }
                videoInfo.currentPosition = currentPosition;
                EventController.find(LNVideoView.this).postEvent(
                        EventMessage.makeEvent(30014, videoInfo));
            }
            // The reschedule sits outside the check, so the loop keeps ticking while paused or
            // idle until release() clears the handler.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };
    /**
     * Stores the latest buffered percentage for the controller's getBufferPercentage.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent);
            currentBufferPercentage = percent;
        }
    };

    /**
     * Non-short videos post 31000 with this view as soon as they are attached; short videos post
     * the same event from onLoadFinish once the file has been downloaded.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!videoInfo.isShortVideo()) {
            EventController.find(this).postEvent(EventMessage.makeEvent(31000, this));
        }
    }

    public LNVideoView(Context context) {
        super(context);
        widgetId = Utils.makeWidgetId(this);
        init();
    }

    /**
     * playerLay is added first, so the video draws below centerLay, which holds the cover, play
     * button and spinner.
     */
    private void init() {
        setBackgroundColor(Color.BLACK);
        // The default mute is only stored here; setupPlayer applies it to the player through
        // setVideoMute.
        isMute = LNManager.isVideoDefaultMute();

        playerLay = new HookFrameLayout(getContext());
        addView(playerLay);

        centerLay = new HookFrameLayout(getContext());
        addView(centerLay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Release runs before super so that the player and the pending loads are cleared while the
        // view is still being detached.
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Aborts both loads registered with this listener, frees the player and clears all pending
     * handler messages and callbacks, which ends the ticker loop.
     */
    private void release() {
        ResourceLoader.getInstance().abortLoad(videoInfo.videoUrl, this);
        ResourceLoader.getInstance().abortLoad(videoInfo.videoCover, this);
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops only a playing player, then resets and releases it. The field is nulled and the state
     * set to IDLE only if those calls succeed, because any Throwable is swallowed before reaching
     * them.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                mCurrentState = STATE_IDLE;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Copies the named properties into videoInfo; unknown names are ignored and a repeated name
     * overwrites the earlier value.
     */
    @Override
    public void applyProperties(List<LNProperty> properties) {
        for (LNProperty p : properties) {
            if ("videoUrl".equals(p.getName())) {
                videoInfo.videoUrl = p.getValueString();
            }
            if ("videoId".equals(p.getName())) {
                videoInfo.videoId = p.getValueString();
            } else if ("shouldRotate".equals(p.getName())) {
                videoInfo.shouldRoate = p.getValueBoolean();
            } else if ("videoType".equals(p.getName())) {
                videoInfo.videoType = p.getValueString();
            } else if ("videoCover".equals(p.getName())) {
                videoInfo.videoCover = p.getValueString();
            }
        }

        // Event 30010 is posted 200 ms later on a new Handler, carrying the same videoInfo object,
        // so it holds whatever the fields are at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                EventController.find(LNVideoView.this).postEvent(
                        EventMessage.makeEvent(30010, videoInfo));
            }
        }, 200);

        Log.d(TAG, "video init: " + videoInfo);

        // Short videos are set up only after the download, in onLoadFinish with the local path;
        // others get the player set up now with the remote URL.
        if (videoInfo.isShortVideo()) {
            ResourceLoader.getInstance().loadVideo(videoInfo.videoUrl, this);
        } else {
            setupPlayer(videoInfo.videoUrl);
        }
        videoStartLoadTime = System.currentTimeMillis();

        // The spinner and cover stay visible until start() hides them or showCenterPlay swaps the
        // spinner for the play button.
        showCenterProgressBar();
        showCover();
    }

    @Override
    public void applyRenderer(LNRenderer renderer) {

    }

    /**
     * Each piece is created only while null, so a second call, as after a finished download,
     * reuses the texture and the controller. An empty URL returns before anything is created.
     */
    private void setupPlayer(String url) {
        Log.d(TAG, "setupPlayer, url:" + url);
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "setupPlayer, url is empty!!!");
            return;
        }

        if (textureView == null) {
            textureView = new ScaleTextureView(getContext());
            textureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            textureView.setOpaque(false);
            textureView.setSurfaceTextureListener(LNVideoView.this);
            // Rotating by 90 and swapping the scale factors makes the turned content fill the
            // widget. Example: for 1080x600, scaleX = 600/1080 ≈ 0.556 and scaleY = 1.8, so the
            // local 600x1080 becomes 1080x600 after rotation.
            if (videoInfo.shouldRoate) {
                textureView.setRotation(90);
                textureView.setScaleX(getWidgetHeight() / (float) getWidgetWidth());
                textureView.setScaleY(getWidgetWidth() / (float) getWidgetHeight());
            }
            playerLay.addView(textureView);
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // If setDataSource or a listener setup throws, the state becomes ERROR and
            // isPlayerReady stays false, so startPlay never prepares this player.
            try {
                mediaPlayer.setDataSource(url);
                // Only short videos loop; other videos reach onCompletion at their end.
                mediaPlayer.setLooping(videoInfo.isShortVideo());
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
                mediaPlayer.setOnErrorListener(this);
                // Mute is applied here because the player now exists; setMute ignores calls while
                // mediaPlayer is null.
                setVideoMute(isMute);
                isPlayerReady = true;
            } catch (Throwable e) {
                mCurrentState = STATE_ERROR;
                Log.e(TAG, "startPlay failed url:" + url, e);
            }
        }

        // The controller is created once, anchored to this view, and kept hidden until start()
        // shows it.
        if (mediaController == null) {
            mediaController = new CustomMediaController(getContext());
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
        }
        mediaController.hide();
    }

    /**
     * The cover is created lazily and its image is requested only on creation; later calls just
     * make it visible again.
     */
    private void showCover() {
        if (videoCoverIv == null) {
            videoCoverIv = new ImageView(getContext());
            videoCoverIv.setTag("Cover");
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoCoverIv.setLayoutParams(param);
            videoCoverIv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Index 0 keeps the cover beneath the spinner and play button in centerLay.
            centerLay.addView(videoCoverIv, 0);
            ResourceLoader.getInstance().loadImage(videoInfo.videoCover, this);
        }
        videoCoverIv.setVisibility(View.VISIBLE);
    }

    private void hideCover() {
        if (videoCoverIv != null) {
            videoCoverIv.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the spinner for the play button over the cover. A click hides the button, shows the
     * spinner again and calls startPlay.
     */
    private void showCenterPlay() {
        hideCenterProgressBar();
        showCover();

        if (centerPlayIv == null) {
            centerPlayIv = new ImageView(getContext());
            centerPlayIv.setTag("CenterPlay");
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            centerPlayIv.setLayoutParams(param);
            // The asset is scaled by device density divided by 3.
            centerPlayIv.setImageDrawable(Utils.drawableFromAssets(getContext(), "images/ln_player_center_play.png",
                    Utils.deviceDensity() / 3.0F));
            centerPlayIv.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    hideCenterPlay();
                    showCenterProgressBar();
                    showCover();
                    startPlay();
                    StatProxy.onClick(v);
                }
            });
            centerLay.addView(centerPlayIv);
        }
        centerPlayIv.setVisibility(View.VISIBLE);
    }

    private void hideCenterPlay() {
        if (centerPlayIv != null) {
            centerPlayIv.setVisibility(View.GONE);
        }
    }

    /**
     * Only ACTION_UP is checked: while the play button is visible, an up inside its box enlarged
     * by 10 px clicks it directly and consumes the event. Example: a button at x=500 with width
     * 100 accepts x from 490 to 610, exclusive.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        float touchX = ev.getX();
        float touchY = ev.getY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (centerPlayIv == null || centerPlayIv.getVisibility() != View.VISIBLE) {
                    return super.dispatchTouchEvent(ev);
                }

                // Accept taps within a 10px margin around the center play button
                if (touchX > centerPlayIv.getX() - 10 && touchX < centerPlayIv.getX() + centerPlayIv.getWidth() + 10
                        && touchY > centerPlayIv.getY() - 10
                        && touchY < centerPlayIv.getY() + centerPlayIv.getHeight() + 10) {
                    centerPlayIv.performClick();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showCenterProgressBar() {
        if (centerProgressBar == null) {
            // A 60 dp square large spinner, centered in centerLay.
            centerProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            int widgetSize = (int) Utils.dpToPx(60);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(widgetSize, widgetSize);
            param.gravity = Gravity.CENTER;
            centerProgressBar.setLayoutParams(param);
            centerLay.addView(centerProgressBar);
        }
        centerProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideCenterProgressBar() {
        if (centerProgressBar != null) {
            centerProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until both the player and the surface are ready. A paused player that is on
     * screen resumes through start(); otherwise prepareAsync is called and the state moves to
     * PREPARING.
     */
    public void startPlay() {
        if (!isPlayerReady || !isSurfaceReady) {
            return;
        }

        if (Utils.isWifiConnected(getContext())) {
            isPlayInWifi = true;
        }

        isPlayInWifi = false;
        if (mCurrentState == STATE_PAUSED && isShowInScreen()) {
            start();
        } else {
            // If prepareAsync throws, for example when the player is in the wrong state, the error
            // is swallowed and mCurrentState keeps its old value.
            try {
                mediaPlayer.prepareAsync();
                mCurrentState = STATE_PREPARING;
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Keeps the player volume and the controller's mute icon in step; with no player, only the
     * controller is updated and isMute keeps its old value.
     */
    private void setVideoMute(boolean mute) {
        Log.d(TAG, "setVideoMute -> mute:" + mute);

        setMute(mute);
        if (mediaController != null) {
            mediaController.setMute(mute);
        }
    }

    @Override
    public boolean interceptProperty(String name) {
        return false;
    }

    @Override
    public int getWidgetWidth() {
        // A width of 0 means unset and falls back to the device width; the rotation scale in
        // setupPlayer depends on this.
        return width == 0 ? Utils.deviceWidth() : width;
    }

    @Override
    public int getWidgetHeight() {
        return height == 0 ? Utils.deviceHeight() : height;
    }

    @Override
    public void setWidgetWidth(int widgetWidth) {
        width = widgetWidth;
    }

    @Override
    public void setWidgetHeight(int widgetHeight) {
        height = widgetHeight;
    }

    @Override
    public String getWidgetId() {
        return widgetId;
    }

    /**
     * Only non-looping videos get here. COMPLETED still counts as a playback state, so seekTo(0)
     * rewinds, and the controller is shown with timeout 0 on a later message before event 30013 is
     * posted.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        seekTo(0);
        new Handler().post(new Runnable() {
            @Override public void run() {
                mediaController.setEnabled(true);
                mediaController.show(0);
            }
        });
        EventController.find(this).postEvent(EventMessage.makeEvent(30013, videoInfo));
    }

    /**
     * Ensures a player exists and binds it to the new surface, then either starts playback or
     * waits behind the play button.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        if (mediaPlayer == null) {
            setupPlayer(videoInfo.videoUrl);
        }
        // The new Surface is set on the player before the old one is released, so the player never
        // holds a released Surface.
        Surface oldSurface = playerSurface;
        playerSurface = new Surface(surface);
        mediaPlayer.setSurface(playerSurface);
        if (oldSurface != null) {
            oldSurface.release();
        }

        isSurfaceReady = true;

        // Skipped when the player is already prepared, playing or paused, so a surface that comes
        // back does not restart playback.
        if (!isInPlaybackState()) {
            // On wifi, or for short videos, playback starts with the saved mute; otherwise the
            // video waits behind the play button, unmuted.
            if (Utils.isWifiConnected(getContext()) || isShortVideo()) {
                setVideoMute(isMute);
                startPlay();
                isPlayInWifi = true;
            } else {
                if (!isPlaying()) {
                    setVideoMute(false);
                    showCenterPlay();
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged");
    }

    /**
     * Pausing with isUserAction false keeps the automatic resumes allowed once a surface is
     * available again.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        isSurfaceReady = false;
        if (isPlaying()) {
            pause(false);
        }
        // Under the TextureView contract, true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Records the load time, then applies the same wifi rule as event 10005 or starts playback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        mCurrentState = STATE_PREPARED;

        videoInfo.videoLoad = System.currentTimeMillis() - videoStartLoadTime;

        if (isPlayInWifi && !"wifi".equals(network) && !videoInfo.isShortVideo()) {
            pause(true);
            showCenterPlay();
        } else {
            hideCenterProgressBar();
            start();
            // start() moves the state to PLAYING and posts 30011; an off-screen view is then
            // paused with isUserAction false, so event 30001, 10003 or 20002 can resume it later.
            if (!isShowInScreen()) {
                pause(false);
            }
        }
    }

    /**
     * Reads the size from the player rather than the arguments, and swaps width and height when
     * rotated so the texture follows the turned aspect.
     */
    @Override public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        if (videoInfo.shouldRoate) {
            textureView.updateTextureViewSize(1, videoHeight, videoWidth);
        } else {
            textureView.updateTextureViewSize(1, videoWidth, videoHeight);
        }
    }

    @Override
    public void onLoadStart(String url) {
        Log.d(TAG, "onLoadStart:" + url);
    }

    /**
     * A File result is the downloaded short video: its path replaces the URL, the player is set up
     * and 31000 is posted. A Bitmap result is the cover; other result types are ignored.
     */
    @Override
    public void onLoadFinish(String url, Object data) {
        Log.d(TAG, "onLoadFinish:" + url);
        if (data instanceof File) {
            videoInfo.videoUrl = ((File) data).getPath();
            setupPlayer(videoInfo.videoUrl);
            EventController.find(this).postEvent(EventMessage.makeEvent(31000, this));
        } else if (data instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data;
            // adjustCoverRotation returns null when it cannot build the bitmap, and that null is
            // passed on to the cover.
            if (videoInfo.shouldRoate) {
                bitmap = adjustCoverRotation(bitmap);
            }
            if (videoCoverIv != null) {
                videoCoverIv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Any failed load, video or cover, posts 31001 with this view.
     */
    @Override
    public void onLoadFailed(String url, String error) {
        Log.w(TAG, "onLoadFailed:" + url);
        EventController.find(this).postEvent(EventMessage.makeEvent(31001, this));
    }

    /**
     * Builds a copy turned 90 degrees about the centre with filtering; returns null if bitmap
     * creation throws.
     */
    private Bitmap adjustCoverRotation(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

        Bitmap canvasBitmap = null;
        try {
            canvasBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable t) {
        }
        return canvasBitmap;
    }

    /**
     * True only for PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED with a live player.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING);
    }

    /**
     * releaseMediaPlayer resets the state to IDLE right after ERROR is set, so a later start()
     * rebuilds the player and prepares again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "onError: " + what + "," + extra);
        mCurrentState = STATE_ERROR;
        releaseMediaPlayer();
        return false;
    }

    /**
     * Ignores all events until both the player and the controller exist, and always returns false.
     */
    @Override
    public boolean onEvent(EventMessage message) {
        if (mediaPlayer == null || mediaController == null) {
            return false;
        }

        // Unless the user paused, a completed non-short video is left alone; otherwise an
        // on-screen paused player resumes and an off-screen one pauses.
        if (message.getId() == 30001) {
            if (!isUserActionPause) {
                if (mCurrentState != STATE_PLAYBACK_COMPLETED || isShortVideo()) {
                    if (isShowInScreen()) {
                        if (mCurrentState == STATE_PAUSED) {
                            start();
                        }
                    } else {
                        pause(false);
                    }
                }
            }

        } else if (message.getId() == 10003) {
            if (!isUserActionPause) {
                if (isShowInScreen()) {
                    if (mCurrentState == STATE_PAUSED) {
                        start();
                    }
                }
            }

        } else if (message.getId() == 10002) {
            if (mCurrentState == STATE_PLAYING) {
                pause(false);
            }

        } else if (message.getId() == 20001) {
            isPagePause = true;
            if (mCurrentState == STATE_PLAYING) {
                pause(false);
            }

        } else if (message.getId() == 20002) {
            isPagePause = false;
            if (isShowInScreen() && mCurrentState == STATE_PAUSED && !isUserActionPause) {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (isShowInScreen() && mCurrentState == STATE_PAUSED && !isUserActionPause) {
                            start();
                        }
                    }
                }, 1000);
            }

        } else if (message.getId() == 10004) {
            if ((message.getMessage() instanceof Integer) && !isPagePause) {
                setVideoMute((Integer) message.getMessage() == 0);
            }

        } else if (message.getId() == 10005) {
            if (message.getMessage() instanceof String) {
                network = (String) message.getMessage();
                if (isPlayInWifi && !"wifi".equals(network) && !videoInfo.isShortVideo()) {
                    pause(true);
                    showCenterPlay();
                }
            }
        }

        return false;
    }

    /**
     * Counts the view as shown when it is laid out, the page is not paused, and its centre lies
     * within the device bounds, edges included. Example: top 1800 and height 400 give centerY
     * 2000, which is off a 1920 px tall screen.
     */
    private boolean isShowInScreen() {
        if (getWidth() == 0 || getHeight() == 0 || isPagePause) {
            return false;
        }

        Rect rect = new Rect();
        int[] location = new int[2];
        getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + getWidth();
        rect.bottom = rect.top + getHeight();

        int centerX = rect.left + getWidth() / 2;
        int centerY = rect.top + getHeight() / 2;
        int deviceWidth = Utils.deviceWidth();
        int deviceHeight = Utils.deviceHeight();

        Log.d(TAG, "isShowInScreen - centerX:" + centerX + " centerY:" + centerY + " deviceWidth:" + deviceWidth
                + " deviceHeight:" + deviceHeight);
        if (centerX < 0 || centerY < 0 || centerX > deviceWidth || centerY > deviceHeight) {
            return false;
        }

        return true;
    }

    /**
     * Clears the user-pause flag first. In a prepared, paused or completed state it hides the
     * overlays, plays, posts 30011, shows the controller and restarts the ticker; from IDLE it
     * rebuilds a released player on the current texture and calls startPlay.
     */
    @Override
    public void start() {
        Log.d(TAG, "start");
        isUserActionPause = false;
        if (isInPlaybackState() && mCurrentState != STATE_PLAYING) {
            hideCenterProgressBar();
            hideCenterPlay();
            hideCover();

            mCurrentState = STATE_PLAYING;
            mediaPlayer.start();
            EventController.find(this).postEvent(EventMessage.makeEvent(30011, videoInfo));
            mediaController.setEnabled(true);
            mediaController.show();
            // Removing pending ticks first keeps a single ticker loop running.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);

        } else if (mCurrentState == STATE_IDLE) {
            if (mediaPlayer == null) {
                setupPlayer(videoInfo.videoUrl);
                try {
                    // The player built here gets a fresh Surface from the texture's
                    // SurfaceTexture.
                    mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
                } catch (Throwable t) {
                    Log.e(TAG, "start fail: setSurface fail", t);
                }
            }
            startPlay();
        }
    }

    @Override
    public void pause(boolean isUserAction) {
        Log.d(TAG, "pause - userAction:" + isUserAction);
        // The flag is recorded even when no pause happens, which still blocks the automatic
        // resumes.
        isUserActionPause = isUserAction;
        if (isInPlaybackState() && mCurrentState != STATE_PAUSED) {
            mCurrentState = STATE_PAUSED;
            mediaPlayer.pause();
            EventController.find(this).postEvent(EventMessage.makeEvent(30012, videoInfo));
        }
    }

    /**
     * Caches the duration in videoInfo for event payloads; -1 outside a playback state.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            videoInfo.videoDuration = mediaPlayer.getDuration();
            return videoInfo.videoDuration;
        }
        return -1;
    }

    /**
     * Returns 0 outside a playback state and -1 for a real position of 0.
     */
    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            if (currentPosition == 0) {
                currentPosition = -1;
            }
            return currentPosition;
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks are ignored outside a playback state.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return currentBufferPercentage;
    }

    /**
     * Pausing is always allowed.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Seeking backward is always allowed.
     */
    @Override
    public boolean canSeekBackward() {
        return true;
    }

    /**
     * Seeking forward is always allowed.
     */
    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isShortVideo() {
        return videoInfo.isShortVideo();
    }

    @Override
    public void closePlayer() {
        release();
    }

    /**
     * Sets both channels to 0 or 1; isMute is updated only when a player exists.
     */
    @Override
    public void setMute(boolean mute) {
        if (mediaPlayer != null) {
            Log.d(TAG, "setMute -> isMute:" + mute);
            if (mute) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
            isMute = mute;
        }
    }

    /**
     * Mutable holder sent as the payload of video events; currentPosition and videoLoad start at
     * -1 until reported.
     */
    public static class VideoInfo {
        public String videoId;
        public String videoType;
        public String videoUrl;
        public String videoCover;
        public boolean shouldRoate;
        public int videoDuration;

        public int currentPosition = -1;
        public long videoLoad = -1;

        /**
         * Only the exact value "short" counts; a null or any other type is treated as a long
         * video.
         */
        public boolean isShortVideo() {
            return "short".equals(videoType);
        }

        @Override public String toString() {
            return "{id:" + videoId + ", type:" + videoType + ", url:" + videoUrl + ", url:" + videoUrl
                    + ", cover:" + videoCover + ", shouldRoate:" + shouldRoate + ", videoDuration:" + videoDuration
                    + ", currentPosition:" + currentPosition + ", videoLoad:" + videoLoad + " }";
        }
    }
}

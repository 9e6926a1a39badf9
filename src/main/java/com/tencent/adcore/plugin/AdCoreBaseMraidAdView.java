/*
 * Base for ad views shown as a frame layout: subclasses implement the video, landing-page,
 * activity and JavaScript hooks, while this class holds the context and the RichMediaAdView it
 * reports to. mute and unmute switch the device music stream mute and record the change in isMute,
 * so unmute only undoes a mute this view made. Detaching from the window calls unmute so the
 * stream is not left muted after the view goes away.
 */
package com.tencent.adcore.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.adcore.utility.SLog;

public abstract class AdCoreBaseMraidAdView extends HookFrameLayout {
    private static final String TAG = "BaseMraidAdView";

    public enum ActiveType {
        BACKGROUND,
        SCREEN_LOCK,
        SCREEN_LIGTH,
        LANDING_PAGE
    }

    protected Context mContext;
    protected RichMediaAdView mRichMediaAdView;
    /**
     * True only while this view has muted the music stream; the guards in mute and unmute keep
     * calls paired, so a repeated call does nothing.
     */
    private boolean isMute = false;

    public AdCoreBaseMraidAdView(Context context) {
        this(context, null);
        mContext = context;
    }

    public AdCoreBaseMraidAdView(Context context, RichMediaAdView inst) {
        super(context);
        mContext = context;
        mRichMediaAdView = inst;
    }

    public void setRichMediaAdView(RichMediaAdView richMediaAdView) {
        this.mRichMediaAdView = richMediaAdView;
    }

    public abstract void onVideoClosed();
    public abstract void onLandingPageClosed();
    public abstract void onVideoDurationChanged(int duration);
    public abstract void onApplicationBecomeActive(Enum<ActiveType> activeType);
    public abstract void onApplicationResignActive(Enum<ActiveType> activeType);
    public abstract void loadRichAdUrl(String url);
    public abstract void stop();
    public abstract void destroy();
    public abstract void injectJavaScript(String jsClosets);
    public abstract boolean onTouchEvent(View view, MotionEvent motionEvent);

    /**
     * Does nothing by default; subclasses override it to react.
     */
    public void onNetworkStatusChange(String cmd) { }

    public void mute() {
        SLog.d(TAG, "mute, isMute: " + isMute);
        if (mContext != null && !this.isMute) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            this.isMute = true;
            // The mute applies to the whole device music stream, not only to this view's audio.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, this.isMute);
        }
    }

    public void unmute() {
        SLog.d(TAG, "unmute, isMute: " + isMute);
        if (mContext != null && this.isMute) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            this.isMute = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, this.isMute);
        }
    }

    public boolean isMute() {
        return this.isMute;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SLog.d(TAG, "onDetachedFromWindow, unmute.");
        // Has an effect only if this view muted the stream and has not yet unmuted it.
        unmute();
    }
}

/*
 * Shows one answer's play state and drives its playback. setAudioData binds the duration, the tip
 * from AudioPlayHelper and the play icon. In play mode, a tap registers the data and the handler
 * with the shared AudioMediaManager and asks AudioLoader to load the audio. The messages that come
 * back through handleMessage then move the view from loading to playing to stopped. Messages are
 * matched to the view by comparing msg.obj with the bound data by identity, and the loading flag
 * blocks taps between a load request and its reply.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.sns.question.AudioPlayHelper;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.loader.AudioLoader;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.module.sns.question.record.PlayException;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

/**
 * An answer's play button with its tip, length and progress. With play enabled a tap loads the
 * answer and plays it through AudioMediaManager (a second tap stops it); otherwise the tap goes to
 * the listener the host set. The host's callback sees every loader and player message of this
 * answer. Subclasses give the layout.
 */
public class AudioListAnswerView extends HookRelativeLayout implements Handler.Callback, View.OnClickListener {

    /** gets the loader's and player's messages of the view's answer */
    public interface AnswerCallback {
        void onMessage(Message msg);
    }

    protected View answerContainer;
    protected View answerContent;
    /**
     * Can be null in a layout without avatar_container, which is why setAvatarTopMargin checks it
     * first.
     */
    protected View avatarView;
    protected ImageView playBtn;
    protected View playBtnBg;
    protected ProgressBar progressBar;
    protected TextView answerTips;
    protected TextView answerDuration;

    protected AudioData audioData;
    protected boolean playEnable;
    /**
     * True from a tap's load request until a loaded, cached, stop or complete message arrives or
     * the view is rebound; onClick ignores taps while it is set.
     */
    protected boolean loading;
    protected int type;
    /**
     * Only if this drawable is an AnimationDrawable does showPlaying start it as an animation; any
     * other drawable is shown as it is.
     */
    private int playingDrawable = R.drawable.audio_answer_palying;
    private int playIdleDrawable = R.drawable.audio_play_c;
    private AnswerCallback callBack;
    private View.OnClickListener playBtnClickListener;
    protected final WeakReferenceHandler handler = new WeakReferenceHandler(this);

    public AudioListAnswerView(Context context) {
        super(context);
        initView(context);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected int getLayoutId() {
        return R.layout.audio_com_list_answer_time_in_layout;
    }

    private void initView(Context context) {
        // Runs from the constructors, before a subclass's own fields are set, so a subclass's
        // getLayoutId must not depend on those fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        answerContainer = findViewById(R.id.rl_answer_container);
        answerContent = findViewById(R.id.rl_answer);
        avatarView = findViewById(R.id.avatar_container);
        playBtn = (ImageView) findViewById(R.id.iv_answer_play_btn);
        playBtnBg = findViewById(R.id.rl_answer_bg_btn);
        progressBar = (ProgressBar) findViewById(R.id.qa_pb);
        answerTips = (TextView) findViewById(R.id.tv_answer_tips);
        answerDuration = (TextView) findViewById(R.id.tv_answer_duration);
        // playEnable starts false, so until setPlayEnable(true) is called, taps go to
        // playBtnClickListener, which is still null at this point.
        updatePlayBtnListener();
    }

    public void setAudioData(AudioData data) {
        audioData = data;
        // Rebinding clears the pending-load state of the previous data; its late messages are then
        // dropped by the identity check in handleMessage.
        loading = false;
        if (data == null || data.getAnswer() == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        long duration = data.getAnswer().getDuration();
        // A duration of 42 shows as 42"; a duration of 0 or less shows nothing.
        answerDuration.setText(duration > 0 ? duration + "\"" : "");
        AudioPlayHelper.TipInfo tip = AudioPlayHelper.getTipInfo(data);
        answerTips.setText(tip.text);
        // INVISIBLE rather than GONE keeps the tip's space, so an empty tip does not shift the
        // other views.
        answerTips.setVisibility(TextUtils.isEmpty(tip.text) ? INVISIBLE : VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        // This is an identity check: the view shows the playing state only when the manager holds
        // this exact object, so a separately parsed copy of the same answer shows as stopped.
        boolean current = AudioMediaManager.getInstance().getCurrentData() == data;
        if (current && AudioMediaManager.getInstance().isPlaying()) {
            showPlaying();
        } else {
            resetPlayState();
        }
    }

    /**
     * Back to the stopped look, before the view shows other data.
     */
    public void reset() {
        loading = false;
        resetPlayState();
    }

    public AudioData getData() {
        return audioData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPlayEnable(boolean enable) {
        playEnable = enable;
        updatePlayBtnListener();
    }

    public void setOnPlayBtnClickListener(View.OnClickListener listener) {
        playBtnClickListener = listener;
        updatePlayBtnListener();
    }

    public void setCallBack(AnswerCallback callBack) {
        this.callBack = callBack;
    }

    public void setPlayProgressDrawable(int resId) {
        progressBar.setProgressDrawable(getResources().getDrawable(resId));
    }

    public void setPlayButtonBackground(int resId) {
        playBtnBg.setBackgroundResource(resId);
    }

    public void setAvatarTopMargin(int topMargin) {
        if (avatarView != null && avatarView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) avatarView.getLayoutParams();
            lp.topMargin = topMargin;
            avatarView.setLayoutParams(lp);
        }
    }

    /**
     * Counts one play of the answer; subclasses say under which event.
     */
    protected void reportAudioStat(AudioData audioData) {
    }

    private void updatePlayBtnListener() {
        // The tap goes either to this view or to the host's listener, never both; this is called
        // again whenever either setting changes.
        playBtnBg.setOnClickListener(playEnable ? this : playBtnClickListener);
    }

    @Override
    public void onClick(View v) {
        if (audioData != null && !loading) {
            AudioMediaManager manager = AudioMediaManager.getInstance();
            // A second tap on the answer that is playing stops it. A tap on any other answer, or
            // on this one while it is stopped, starts loading it.
            if (manager.getCurrentData() == audioData && manager.isPlaying()) {
                manager.stop();
            } else {
                // The manager receives the data and the handler before the load starts, so it
                // already holds this answer when the loaded message calls play().
                manager.setAudioData(audioData, handler);
                loading = true;
                // The loading icon stays until MSG_PLAYING, a stop, a completion or a play failure
                // replaces it.
                playBtn.setBackgroundResource(R.drawable.audio_loading);
                AudioLoader.getInstance().load(audioData, handler);
                reportAudioStat(audioData);
            }
        }
        // The statistic is recorded for every tap, including taps ignored while loading.
        StatProxy.onClick(v);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages about any other data object, such as the previous answer of a reused view, are
        // dropped before the callback sees them.
        if (msg.obj != audioData) {
            return true;
        }
        // The host's callback runs before this view's own handling, so it sees every message about
        // this answer, including those the switch ignores.
        if (callBack != null) {
            callBack.onMessage(msg);
        }
        switch (msg.what) {
            case AudioLoader.MSG_LOADED:
            case AudioLoader.MSG_CACHED:
                loading = false;
                // Playback starts only when the hosting activity is not finishing; a context that
                // is not an Activity always plays.
                if (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing()) {
                    try {
                        AudioMediaManager.getInstance().play();
                    } catch (PlayException e) {
                        AudioMediaManager.setActive(ReaderApplication.getApplicationImp(), false);
                        CustomToast.makeToast(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
                        resetPlayState();
                    }
                }
                break;
            case AudioMediaManager.MSG_PLAYING:
                showPlaying();
                answerTips.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case AudioMediaManager.MSG_PROGRESS:
                Bundle data = msg.getData();
                // Max and progress come from the bundle's duration and current values, each 0 when
                // missing.
                progressBar.setMax(data.getInt("duration", 0));
                progressBar.setProgress(data.getInt("current", 0));
                break;
            case AudioMediaManager.MSG_STOP:
            case AudioMediaManager.MSG_COMPLETE:
                loading = false;
                resetPlayState();
                progressBar.setVisibility(INVISIBLE);
                // The tip returns only if setAudioData gave it text; for example, an answer with
                // an empty label keeps the tip hidden.
                answerTips.setVisibility(TextUtils.isEmpty(answerTips.getText()) ? INVISIBLE : VISIBLE);
                break;
            default:
                break;
        }
        return true;
    }

    private void showPlaying() {
        // The new resource is set before the background is read, so the animation started is the
        // one just set.
        playBtn.setBackgroundResource(playingDrawable);
        Drawable bg = playBtn.getBackground();
        if (bg instanceof AnimationDrawable) {
            ((AnimationDrawable) bg).start();
        }
    }

    private void resetPlayState() {
        // Any running animation is stopped before the idle drawable replaces it.
        Drawable bg = playBtn.getBackground();
        if (bg instanceof AnimationDrawable) {
            ((AnimationDrawable) bg).stop();
        }
        playBtn.setBackgroundResource(playIdleDrawable);
    }
}

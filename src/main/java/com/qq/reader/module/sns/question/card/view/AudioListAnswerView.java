package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.statistics.StatProxy;

/**
 * An audio answer in a list: the answerer's picture and a play bar; a tap on the bar plays or
 * pauses the recording through AudioMediaManager, and the callback hears the player's start and
 * stop.
 */
public class AudioListAnswerView extends RelativeLayout implements Handler.Callback, View.OnClickListener {

    /**
     * Hears the player's messages (AudioMediaManager.MSG_PLAY_START, MSG_PLAY_STOP).
     */
    public interface AudioCallBack {
        void onMessage(Message msg);
    }

    protected View answerContainer;
    protected View answerContent;
    protected View avatarView;
    private ImageView playButton;
    private ProgressBar progressBar;
    private TextView contentView;
    private AudioData data;
    private AudioCallBack callBack;
    private int type;

    public AudioListAnswerView(Context context) {
        this(context, null);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        answerContainer = findViewById(R.id.answer_container);
        answerContent = findViewById(R.id.answer_content);
        avatarView = findViewById(R.id.avatar_img);
        playButton = (ImageView) findViewById(R.id.iv_answer_play_btn);
        progressBar = (ProgressBar) findViewById(R.id.qa_pb);
        contentView = (TextView) findViewById(R.id.ask_content);
        playButton.setOnClickListener(this);
    }

    protected int getLayoutId() {
        return R.layout.audio_com_list_answer_time_in_layout;
    }

    /** 0: a list row; the look of the row */
    public void setType(int type) {
        this.type = type;
    }

    public void reset() {
        data = null;
        progressBar.setProgress(0);
        playButton.setSelected(false);
    }

    public void bindData(AudioData data) {
        this.data = data;
        contentView.setText(data.getAnswer().getContent());
    }

    public AudioData getData() {
        return data;
    }

    public void setPlayProgressDrawable(int resId) {
        progressBar.setProgressDrawable(getResources().getDrawable(resId));
    }

    public void setPlayButtonBackground(int resId) {
        playButton.setBackgroundResource(resId);
    }

    public void setPlayEnable(boolean enable) {
        playButton.setEnabled(enable);
    }

    public void setCallBack(AudioCallBack callBack) {
        this.callBack = callBack;
    }

    public void setAvatarTopMargin(int topMargin) {
        MarginLayoutParams lp = (MarginLayoutParams) avatarView.getLayoutParams();
        lp.topMargin = topMargin;
        avatarView.setLayoutParams(lp);
    }

    /**
     * Reports that the answer was played.
     */
    protected void reportAudioStat(AudioData audioData) {
    }

    @Override
    public void onClick(View v) {
        AudioMediaManager player = AudioMediaManager.getInstance();
        if (player.isPlaying() && player.getAudioData() == data) {
            player.pause();
        } else if (data != null) {
            player.play(data, this);
            reportAudioStat(data);
        }
        StatProxy.onClick(v);
    }

    @Override
    public boolean handleMessage(Message msg) {
        playButton.setSelected(msg.what == AudioMediaManager.MSG_PLAY_START);
        if (callBack != null) {
            callBack.onMessage(msg);
        }
        return true;
    }
}

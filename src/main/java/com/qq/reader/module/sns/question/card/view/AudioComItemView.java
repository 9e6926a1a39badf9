package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.module.sns.question.data.AudioData;

/**
 * An audio question of a card: the question, the answer's play button (with its length) and how
 * often it was heard. With support play off the button only tells its listener.
 */
public class AudioComItemView extends LinearLayout {
    private final TextView questionView;
    private final TextView playButton;
    private final TextView listenCountView;
    private boolean supportPlay = true;
    private int type;

    public AudioComItemView(Context context) {
        this(context, null);
    }

    public AudioComItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.audio_com_item_view, this, true);
        questionView = (TextView) findViewById(R.id.ask_content);
        playButton = (TextView) findViewById(R.id.iv_answer_play_btn);
        listenCountView = (TextView) findViewById(R.id.right_lis_count);
    }

    public void setSupportPlay(boolean supportPlay) {
        this.supportPlay = supportPlay;
    }

    /** the look of the item (the card's view type) */
    public void setType(int type) {
        this.type = type;
    }

    public void bindData(AudioData data) {
        questionView.setText(data.getQuestion().getContent());
        playButton.setText("▶ " + data.getAnswer().getDuration() + "\"");
        listenCountView.setText(CountFormatter.format(data.getAnswer().getListenCount()) + "人听过");
    }

    public void setOnPlayBtnClickListener(OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }
}

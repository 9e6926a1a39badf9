package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.R;

/**
 * The answer player of a question card, in the layout of the answer rows.
 */
public class AudioComItemView extends AudioListAnswerView {

    public AudioComItemView(Context context) {
        super(context);
    }

    public AudioComItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_com_list_answer_new_layout;
    }
}

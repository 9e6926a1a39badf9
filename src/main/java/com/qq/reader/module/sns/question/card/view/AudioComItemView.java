/*
 * Reuses AudioListAnswerView's playback with a different layout. The parent's constructor inflates
 * getLayoutId(), so this override alone picks the layout. setAudioData adds the question text and
 * the answerer's name and avatar on top of the parent's binding.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.sns.question.data.AudioData;

/**
 * The answer player of a question card, in the layout of the answer rows: the question, who
 * answered it and the play bar.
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

    @Override
    public void setAudioData(AudioData data) {
        super.setAudioData(data);
        // When data or its answer is null, the parent has already hidden the view, so these fields
        // keep their old values. The question is read without a check, so data that has an answer
        // must also have a question.
        if (data != null && data.getAnswer() != null) {
            ((TextView) findViewById(R.id.ask_content)).setText(data.getQuestion().getContent());
            ((TextView) findViewById(R.id.username)).setText(data.getAnswer().getUserName());
            ImageLoader.getInstance(getContext()).displayImage(data.getAnswer().getAvatarUrl(),
                    (ImageView) findViewById(R.id.iv_answer), ImageOptionsProvider.getInstance().getAuthorHeadFallbackOptions());
        }
    }
}

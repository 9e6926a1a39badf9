/*
 * An audio answer view that swaps in its own layout and lets the caller set the answer background,
 * the answer width and the stat key reported when audio plays. The avatar margin override zeroes
 * all margins whatever value is passed.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.sns.question.data.AudioData;

public class AudioListAnswerSubView extends AudioListAnswerView implements Handler.Callback, View.OnClickListener{

    private String playRdmKey;

    public AudioListAnswerSubView(Context context) {
        super(context);
    }

    public AudioListAnswerSubView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AudioListAnswerSubView(Context context, AttributeSet attr, int a) {
        super(context, attr, a);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_com_list_answer_time_in_layout;
    }

    public void setAnswerBackGroud(int resId){
        if(answerContainer != null){
            answerContainer.setBackgroundResource(resId);
        }
    }

    /**
     * The cast assumes RelativeLayout params. Any exception, such as a failed cast or null params,
     * is swallowed and the width stays unchanged.
     */
    public void setAnswerWidth(int width) {
        if (answerContent != null) {
            try {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) answerContent.getLayoutParams();
                params.width = width;
                answerContent.setLayoutParams(params);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setAvatarTopMargin(int topMargin) {
        // topMargin is ignored; all four margins are set to 0.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        avatarView.setLayoutParams(lp);
    }

    @Override
    protected void reportAudioStat(AudioData audioData) {
        // audioData is not used. The event key comes from setPlayRDM, so it is null until
        // setPlayRDM is called.
        RDM.stat(playRdmKey, null, ReaderApplication.getApplicationImp());
    }

    public void setPlayRDM(String key) {
        playRdmKey = key;
    }
}

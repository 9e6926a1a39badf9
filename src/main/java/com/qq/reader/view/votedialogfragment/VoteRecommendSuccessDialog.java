/*
 * Builds the success dialog shown after recommendation tickets are cast, following the same path
 * as the monthly dialog but without the gift line or the animation. The constructor fills in the
 * ticket count and optional upgrade text. It then shows either a styled text message or a voice
 * clip, and applies a NightModeUtil. The cancel, dismiss and onDismiss overrides each remove that
 * NightModeUtil, dismiss and onDismiss stop playback in voice mode, and onDismiss also releases
 * the clip.
 */
package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerSubView;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.plugin.audiobook.core.PlayerActions;
import com.qq.reader.view.BaseDialog;

public class VoteRecommendSuccessDialog extends BaseDialog
{
    
    private TextView wordsText;
    
    private TextView recommendCountText;
    
    private TextView upgradeText;
    
    private TextView closeButton;
    
    /**
     * Non-null only after the infoType 1 branch; dismiss and onDismiss check it before stopping
     * audio.
     */
    private AudioListAnswerSubView voiceView;
    
    private NightModeUtil screenHelper;
    
    /**
     * Null in text mode; onDismiss passes it to AudioMediaManager.release in either mode.
     */
    private AudioData voiceData;
    
    private Activity activity;
    
    /**
     * In text mode words is the prefix and color the body; in voice mode color is the audio URL
     * and every id, and voicePath is the clip content.
     */
    public VoteRecommendSuccessDialog(Activity activity, String words,
            String voicePath, final String color, int recommendCount,
            int infoType, String upgrade)
    {
        this.activity = activity;
        // Inflates the recommendation layout only if BaseDialog has not already created the
        // dialog.
        if (dialog == null)
        {
            initDialog(this.activity, null, R.layout.vote_recommend_success_layout, 0,false, false, true);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.Animation_pagePopupWnd);
        //准备
        wordsText = (TextView) dialog.findViewById(R.id.tv_words);
        recommendCountText = (TextView) dialog.findViewById(R.id.tv_recommend_count);
        upgradeText = (TextView) dialog.findViewById(R.id.tv_upgrade);
        closeButton = (TextView) dialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v0)
            {
                // The isShowing check keeps repeat taps from dismissing a dialog that is already
                // closed.
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
            
        });
        final View rlwords = dialog.findViewById(R.id.tv_words);
        final View rlVoice = dialog.findViewById(R.id.rl_voice);
        // For example, 5 shows that five recommendation tickets were cast; zero or less hides the
        // line with INVISIBLE and keeps its space.
        if (recommendCount > 0)
        {
            recommendCountText.setVisibility(View.VISIBLE);
            recommendCountText.setText("成功投出推荐票" + recommendCount+"张");
        }
        else
        {
            recommendCountText.setVisibility(View.INVISIBLE);
        }
        // Null or empty upgrade text hides the line but keeps its space.
        if (!TextUtils.isEmpty(upgrade))
        {
            upgradeText.setVisibility(View.VISIBLE);
            upgradeText.setText(upgrade);
        }
        else
        {
            upgradeText.setVisibility(View.INVISIBLE);
        }
        //语音
        if (infoType == 0 || infoType == 2)
        {
            rlwords.setVisibility(View.VISIBLE);
            rlVoice.setVisibility(View.GONE);
            // For example, words "A" and color "hi" give "A：hi", and index 2 splits the prefix
            // from the body.
            String sentencePrefix = words + "：";
           
            String sentence = sentencePrefix + color;
            
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    sentence);
            Typeface tf = DisplayUtils.getTypeface("88");
            // If no typeface is returned, the sentence is shown without spans. Otherwise the body
            // gets the typeface, the class-4 size and c101, and the prefix gets the class-3 size
            // and c102, unlike the monthly dialog, which uses c104 for both parts.
            if (tf != null && !TextUtils.isEmpty(sentencePrefix)
                    && !TextUtils.isEmpty(sentence))
            {
                builder.setSpan(new CustomTypefaceSpan(tf), sentencePrefix.length(),sentence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.text_size_class_4)),sentencePrefix.length(), sentence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.text_color_c101).getDefaultColor()), sentencePrefix.length(),sentence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.text_size_class_3)),0, sentencePrefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.text_color_c102).getDefaultColor()),0, sentencePrefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
            }
            wordsText.setText(builder);
        }
        else if (infoType == 1)
        {
            // Logs a stat event when the voice variant is built; the player logs the name given to
            // setPlayRDM on play.
            RDM.stat("event_z522", null, ReaderApplication.getApplicationImp());
            rlwords.setVisibility(View.GONE);
            rlVoice.setVisibility(View.VISIBLE);
            
            AudioListAnswerSubView answerView = (AudioListAnswerSubView) rlVoice.findViewById(R.id.answerview_voice);
            answerView.setPlayRDM("event_z523");
            voiceView = answerView;
            
            // Wraps color as a single-URL answer of type 3 so the shared answer view can play it.
            voiceData = new AudioData();
            AudioData.AskerData askerData = new AudioData.AskerData();
            askerData.setId(color);
            AudioData.AnswerData answerData = new AudioData.AnswerData();
            answerData = new AudioData.AnswerData();
            answerData.setAnswerId(color);
            answerData.setContent(voicePath);
            answerData.setAnswerType(3);
            answerData.setAudioUrls(new String[]{color});
            answerData.setLabel("听大神感谢语");
            voiceData.setId(color);
            voiceData.setAskerData(askerData);
            voiceData.setAnswerData(answerData);
            voiceView.setAudioData(voiceData);
            voiceView.setPlayProgressDrawable(R.drawable.vote_success_voice_play_progressbar_style);
            voiceView.setPlayButtonBackground(R.drawable.vote_recommend_voice_selector);
            voiceView.setPlayEnable(true);
            // The player view sends its messages here; getActivity() supplies the window whose
            // keep-screen-on flag is toggled.
            voiceView.setCallBack(new AudioListAnswerView.AnswerCallback()
            {
                
                @Override
                public void onMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        // pause other audio and keep the screen on
                        case 1100407:
                            getActivity().sendBroadcast(new Intent(PlayerActions.SERVICE_PAUSE_ACTION));
                            getActivity().getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                        // let the screen turn off again
                        case 1100408:
                            getActivity().getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                        default:
                            break;
                    }
                    
                }
            });
            // Set after the callback; unlike the monthly dialog, the player keeps the height given
            // in the layout.
            voiceView.setType(0);
            voiceView.setAnswerBackGroud(R.drawable.vote_recommend_voice_bg_shadow);
            voiceView.setAvatarTopMargin(0);
        }
        // Applied once the views are filled; each close override removes it.
        screenHelper = new NightModeUtil(activity, true);
        screenHelper.apply(true);
    }
    
    @Override
    public void cancel()
    {
        super.cancel();
        // Cancelling also removes the NightModeUtil.
        screenHelper.remove(true);
    }
    
    @Override
    public void dismiss()
    {
        super.dismiss();
        screenHelper.remove(true);
        // dismiss itself stops playback in voice mode, but only if the manager reports it is
        // playing.
        if (voiceView != null && AudioMediaManager.getInstance().isPlaying())
        {
            AudioMediaManager.getInstance().stop();
        }
    }
    
    @Override
    public void onDismiss()
    {
        super.onDismiss();
        // Repeats the cleanup done in dismiss, then releases voiceData, which is null in text
        // mode.
        screenHelper.remove(true);
        if (voiceView != null && AudioMediaManager.getInstance().isPlaying())
        {
            AudioMediaManager.getInstance().stop();
        }
        AudioMediaManager.getInstance().release(voiceData);
    }
    
    @Override
    public void show()
    {
        super.show();
    }
}

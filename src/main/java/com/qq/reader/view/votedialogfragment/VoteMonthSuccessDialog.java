/*
 * Builds the success dialog shown after monthly tickets are cast. The constructor does all the
 * setup. It inflates the layout and fills in the ticket count, an optional gift line and an
 * optional upgrade line. It then shows either a styled text message or a playable voice clip,
 * starts a one-shot Lottie animation and applies a NightModeUtil. The dismiss, cancel and
 * onDismiss overrides each remove that NightModeUtil again, and onDismiss also stops any voice
 * playback and releases the clip, so show() only defers to BaseDialog.
 */
package com.qq.reader.view.votedialogfragment;

import android.animation.Animator;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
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

public class VoteMonthSuccessDialog extends BaseDialog
{
    private TextView wordsText;
    
    private TextView upgradeText;
    
    private TextView monthCountText;
    
    private TextView giftCountText;
    
    private TextView closeButton;
    
    /**
     * Set only in the voice branch (infoType 1) and null otherwise; onDismiss checks it so that
     * text dialogs never stop audio they did not start.
     */
    private AudioListAnswerSubView voiceView;
    
    /**
     * Created and applied at the end of the constructor; every close override calls remove(true)
     * on it.
     */
    private NightModeUtil screenHelper;
    
    /**
     * The clip description built in voice mode; it stays null in text mode but is still passed to
     * AudioMediaManager.release in onDismiss.
     */
    private AudioData voiceData;
    
    Activity activity;
    
    /**
     * In text mode color supplies the prefix and voicePath the message body; in voice mode
     * voicePath is the audio URL and every id, and words is the clip content.
     */
    public VoteMonthSuccessDialog(Activity activity, String words, String color,
            final String voicePath, int infoType, String upgrade,
            final int monthCount, final int giftCount)
    {
        this.activity = activity;
        // The dialog field comes from BaseDialog and is inflated from the monthly layout only if
        // it does not already exist; every findViewById below relies on it.
        if (dialog == null)
        {
            initDialog(this.activity, null, R.layout.vote_month_success_layout, 0,
                    false, false, true);
        }
        // Touches outside the window do not close it; the close button below dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.Animation_pagePopupWnd);
        //准备
        wordsText = (TextView) dialog.findViewById(R.id.tv_words);
        upgradeText = (TextView) dialog.findViewById(R.id.tv_upgrade);
        monthCountText = (TextView) dialog.findViewById(R.id.tv_month_count);
        giftCountText = (TextView) dialog.findViewById(R.id.gift_count_tv);
        closeButton = (TextView) dialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v0)
            {
                // The debounced listener absorbs repeat taps, and the isShowing check skips a
                // dialog that is already gone.
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
            
        });
        // rlwords is the same tv_words view as wordsText; it is shown or hidden opposite rl_voice,
        // depending on infoType.
        View rlwords = dialog.findViewById(R.id.tv_words);
        final View rlVoice = dialog.findViewById(R.id.rl_voice);
        // A count of zero or less hides the line with INVISIBLE, so its space in the layout is
        // kept.
        if (monthCount > 0)
        {
            monthCountText.setVisibility(View.VISIBLE);
            // Only a giftCount of exactly 1 doubles the total: monthCount 3 shows 6 tickets cast,
            // with 3 listed as gifted. Any other giftCount shows monthCount unchanged and hides
            // the gift line.
            if(giftCount==1){
                monthCountText.setText("成功投出月票"+monthCount * 2 +"张");
                giftCountText.setVisibility(View.VISIBLE);
                giftCountText.setText("含赠投"+monthCount+"张");
            }else{
                monthCountText.setText("成功投出月票"+monthCount+"张");
                giftCountText.setVisibility(View.GONE);
            }
        }
        else
        {
            monthCountText.setVisibility(View.INVISIBLE);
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
            // For example, color "A" and voicePath "thanks" give "A：thanks", and index 2 splits
            // the prefix from the body for the spans below.
            String sentencePrefix = color + "：";
            
            String sentence = sentencePrefix + voicePath;
            
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    sentence);
            // If no typeface is returned, the sentence is still shown, only without any spans.
            Typeface tf = DisplayUtils.getTypeface("88");
            if (tf != null && !TextUtils.isEmpty(sentencePrefix)
                    && !TextUtils.isEmpty(sentence))
            {
                // The prefix (0 to the prefix length) gets the class-3 size, and the body (prefix
                // length to end) gets the custom typeface and the class-4 size; both parts use the
                // c104 colour.
                builder.setSpan(
                        new AbsoluteSizeSpan(ReaderApplication
                                .getApplicationImp().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.text_size_class_3)),
                        0, sentencePrefix.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ReaderApplication
                        .getApplicationImp().getResources()
                        .getColorStateList(R.color.text_color_c104)
                        .getDefaultColor()), 0, sentencePrefix.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                
                builder.setSpan(new CustomTypefaceSpan(tf), sentencePrefix.length(),
                        sentence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(
                        new AbsoluteSizeSpan(ReaderApplication
                                .getApplicationImp().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.text_size_class_4)),
                        sentencePrefix.length(), sentence.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ReaderApplication
                        .getApplicationImp().getResources()
                        .getColorStateList(R.color.text_color_c104)
                        .getDefaultColor()), sentencePrefix.length(),
                        sentence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            wordsText.setText(builder);
        }
        else if (infoType == 1)
        {
            // Logs a stat event when the voice variant is built; playing the clip logs the
            // separate name passed to setPlayRDM.
            RDM.stat("event_z525", null, ReaderApplication.getApplicationImp());
            rlwords.setVisibility(View.GONE);
            rlVoice.setVisibility(View.VISIBLE);
            
            AudioListAnswerSubView answerView = (AudioListAnswerSubView) rlVoice.findViewById(R.id.answerview_voice);
            answerView.setPlayRDM("event_z526");
            voiceView = answerView;
            
            // The clip is wrapped as a single-URL answer of type 3 so the shared answer view can
            // play it, with voicePath used as asker id, answer id, audio URL and item id.
            voiceData = new AudioData();
            AudioData.AskerData askerData = new AudioData.AskerData();
            askerData.setId(voicePath);
            AudioData.AnswerData answerData = new AudioData.AnswerData();
            answerData.setAnswerId(voicePath);
            answerData.setContent(words);
            answerData.setAnswerType(3);
            answerData.setAudioUrls(new String[]{voicePath});
            answerData.setLabel("听大神感谢语");
            voiceData.setId(voicePath);
            voiceData.setAskerData(askerData);
            voiceData.setAnswerData(answerData);
            voiceView.setAudioData(voiceData);
            voiceView.setPlayProgressDrawable(R.drawable.vote_success_voice_play_progressbar_style);
            voiceView.setType(0);
            voiceView.setPlayEnable(true);
            voiceView.setPlayButtonBackground(R.drawable.vote_month_voice_selector);
            voiceView.setAnswerBackGroud(R.drawable.vote_month_voice_bg_shadow);
            voiceView.setAvatarTopMargin(0);
            // The cast requires the view's parent to be a RelativeLayout; -2 is WRAP_CONTENT, so
            // the player grows to fit its content.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
            params.height = -2;
            voiceView.setCallBack(new AudioListAnswerView.AnswerCallback()
            {
                
                // Receives messages from the player view; getActivity() supplies the window whose
                // keep-screen-on flag is set and cleared, and other codes are ignored.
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
        }
        // Skipped when the view here is missing or is not a LottieAnimationView, and root_comment
        // then keeps its layout visibility.
        View animationView = dialog.findViewById(R.id.lottie_view);
        if (animationView instanceof LottieAnimationView){
          LottieAnimationView lottieView = ((LottieAnimationView) animationView);
          lottieView.setImageAssetsFolder("vote_month_anim/images");
          lottieView.setAnimation("vote_month_anim/data.json");
          lottieView.loop(false);
          lottieView.useHardwareAcceleration(true);
          // root_comment is made visible only when the animation starts, so the content appears
          // together with it; the other callbacks do nothing.
          lottieView.addAnimatorListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
              if (dialog!=null){
                  View view = dialog.findViewById(R.id.root_comment);
                  view.setVisibility(View.VISIBLE);
              }
          }
          @Override
          public void onAnimationEnd(Animator animation) {
              
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
      });
          lottieView.playAnimation();
        }
        // Applied after every view is set up; each close path removes it again.
        screenHelper = new NightModeUtil(activity, true);
        screenHelper.apply(true);
    }
    
    @Override
    public void show()
    {
        super.show();
        
    }
    
    @Override
    public void dismiss()
    {
        super.dismiss();
        // Only undoes NightModeUtil here; stopping and releasing audio is done in onDismiss.
        screenHelper.remove(true);
        
    }
    
    @Override
    public void onDismiss()
    {
        super.onDismiss();
        screenHelper.remove(true);
        // voiceView is non-null only in voice mode, and playback is stopped only if the manager
        // reports it is playing.
        if (voiceView != null && AudioMediaManager.getInstance().isPlaying())
        {
            AudioMediaManager.getInstance().stop();
        }
        // Runs in both modes, even though voiceData is null unless infoType was 1.
        AudioMediaManager.getInstance().release(voiceData);
    }
    
    @Override
    public void cancel()
    {
        super.cancel();
        // Cancelling also removes the NightModeUtil, the same as dismiss.
        screenHelper.remove(true);
        
    }
}

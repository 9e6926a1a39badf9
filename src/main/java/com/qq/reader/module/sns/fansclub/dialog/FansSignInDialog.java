/*
 * Shows the fans-club sign-in result dialog. setSignInData fills three day slots, today's rank or
 * the re-sign-in text, the streak length and the button label from a JSON reply, then sends a
 * handler message whose handling calls show. show starts a header flower animation at once and, 80
 * ms later, the shadow and badge animation. The end of that second animation sets
 * animationFinished; until then the close and bottom buttons only report the click. The bottom
 * button calls the registered OnSignInListener before dismissing.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.RoundImageView;
import com.tencent.util.WeakReferenceHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansSignInDialog extends BaseDialog implements Handler.Callback
{
    /**
     * Three slots each, filled in index order from the dayInfo array; slot 0 is the one that turns
     * gray when its value is zero.
     */
    private TextView[] valueViews;
    private TextView[] dateViews;
    private TextView todayRankView;
    private TextView continueDaysView;
    private View successFlowerView;
    private View flowerShadowView;
    private ImageView signInSuccessView;
    private TextView bottomButton;
    
    /**
     * Delivers the message sent at the end of setSignInData back to handleMessage, and runs the
     * two animation steps posted by show.
     */
    private WeakReferenceHandler handler;
    
    /**
     * Set by each setSignInData call; it selects the continuity text or the rank text, the button
     * label, the badge image and which statistic event show records.
     */
    private boolean isResignIn = false;
    /**
     * Set only when the delayed badge animation ends; both buttons ignore taps until then, though
     * the back key can still cancel the dialog.
     */
    private boolean animationFinished = false;
    
    public interface OnSignInListener
    {
        // 点击底部按钮时回调
        void onSignInConfirmed();
    }
    
    private OnSignInListener listener = null;
    
    /**
     * The view arrays must exist before initViews fills them, and initViews needs the layout
     * inflated by initDialog, so these steps run in this order.
     */
    public FansSignInDialog(Activity ctx)
    {
        valueViews = new TextView[3];
        dateViews = new TextView[3];
        
        initDialog(ctx, null, R.layout.fans_sign_in_dialog, 0, false);
        handler = new WeakReferenceHandler(this);
        initViews();
    }
    
    private void initViews()
    {
        // The back key can cancel the dialog, which lets a cancel listener run, but a touch
        // outside it is ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        
        valueViews[0] = (TextView)dialog.findViewById(R.id.value1);
        valueViews[1] = (TextView)dialog.findViewById(R.id.value2);
        valueViews[2] = (TextView)dialog.findViewById(R.id.value3);
        
        dateViews[0] = (TextView)dialog.findViewById(R.id.date1);
        dateViews[1] = (TextView)dialog.findViewById(R.id.date2);
        dateViews[2] = (TextView)dialog.findViewById(R.id.date3);
        
        todayRankView = (TextView)dialog.findViewById(R.id.today_rank);
        continueDaysView = (TextView)dialog.findViewById(R.id.continue_days);
        RoundImageView img = (RoundImageView) dialog.findViewById(R.id.adv_img);
        // Corner radius for the advert image, converted from 3 dp to pixels for the screen
        // density.
        img.setRadius(DisplayUtils.dpToPx(3.0F));
        
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A tap before the badge animation ends leaves the dialog open; the click is
                // reported below either way.
                if (animationFinished)
                {
                    dismiss();
                }
                
                StatProxy.onClick (v);
            }
        });
        
        bottomButton = (TextView)dialog.findViewById(R.id.bottom_layout);
        bottomButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The listener runs before dismiss, so any follow-up it starts is issued while
                // this dialog is still showing; the statistic is recorded only when a listener is
                // set.
                if (animationFinished)
                {
                    if (listener != null)
                    {
                        RDM.stat("event_Z261", null, ReaderApplication.getApplicationImp());
                        listener.onSignInConfirmed();
                    }
                    dismiss();
                }
                
                StatProxy.onClick (v);
            }
        });
        
        successFlowerView = dialog.findViewById(R.id.success_flower);
        flowerShadowView = dialog.findViewById(R.id.flower_shadow);
        signInSuccessView = (ImageView)dialog.findViewById(R.id.sign_in_success);
        
        getNightModeUtil().addMaskViewId(R.id.adv_mask_container);
    }
    
    /**
     * Fills the views from data and then always sends message 1, so the dialog is shown even when
     * data is null, with the views keeping their layout contents. Set any listeners before calling
     * this, because showing follows from this call.
     */
    public void setSignInData(boolean isResignIn_, JSONObject data)
    {
        isResignIn = isResignIn_;
        
        if (data != null)
        {
            JSONArray dayInfo = data.optJSONArray("dayInfo");
            
            if (dayInfo != null)
            {
                // Entries map to slots by position, so the array is expected to hold no more than
                // the three allocated slots.
                for (int i = 0; i < dayInfo.length(); i++)
                {
                    JSONObject tmp = dayInfo.optJSONObject(i);
                    int value = tmp.optInt("fansValue");
                    String date = tmp.optString("intro");
                    
                    valueViews[i].setText("+" + value);
                    dateViews[i].setText(date);
                    
                    // A zero value on the first day turns that slot, the value_text label and the
                    // line1 image gray; the other days keep their layout styling.
                    if (i == 0 && value == 0)
                    {
                        ((TextView)dialog.findViewById(R.id.value_text)).setTextColor(ReaderApplication
                            .getApplicationImp().getResources().getColor(R.color.text_color_c801));
                        valueViews[i].setTextColor(ReaderApplication.getApplicationImp().getResources()
                            .getColor(R.color.text_color_c801));
                        dateViews[i].setTextColor(ReaderApplication.getApplicationImp().getResources()
                            .getColor(R.color.text_color_c104));
                        
                        dateViews[i].setBackgroundDrawable(ReaderApplication.getApplicationImp().getResources()
                            .getDrawable(R.drawable.dialog_gray_button_bg));
                        ((ImageView)dialog.findViewById(R.id.line1)).setBackgroundDrawable(ReaderApplication
                            .getApplicationImp().getResources().getDrawable(R.drawable.dialog_gray_button_bg));
                    }
                }
            }
            
            // A re-sign-in shows a fixed continuity message instead of a rank and labels the
            // button for continuing; a normal sign-in shows the rank only when it is positive.
            if (isResignIn)
            {
                todayRankView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_continuity_sign_in));
                todayRankView.setVisibility(View.VISIBLE);
                bottomButton.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_continue_sign_in));
            }
            else
            {
                int dayRank = data.optInt("dayRank");
                if (dayRank > 0)
                {
                    String rankNumStr = String.valueOf(dayRank);
                    // The spans assume the formatted text puts the rank number at index 3 with one
                    // character after it. For dayRank 15 the number has two characters, so indices
                    // 0-2 and 5 get the class-3 text size and indices 3-4 get 24 dp.
                    SpannableString rankStr = new SpannableString(ReaderApplication.getApplicationImp()
                        .getString(R.string.fans_toady_rank, rankNumStr));
                    rankStr.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                        .getDimensionPixelOffset(R.dimen.text_size_class_3)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rankStr.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                        .getDimensionPixelOffset(R.dimen.common_dp_24)), 3, rankNumStr.length() + 3,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rankStr.setSpan(
                            new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                                    .getDimensionPixelOffset(R.dimen.text_size_class_3)), rankNumStr.length() + 3,
                            rankNumStr.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    todayRankView.setText(rankStr);
                    todayRankView.setVisibility(View.VISIBLE);
                }
                else
                {
                    todayRankView.setVisibility(View.GONE);
                }
                
                bottomButton.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_know));
            }
            
            // A missing duration reads as 0 through optInt.
            int duration = data.optInt("duration");
            continueDaysView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_continue_days, duration));
        }
        
        // Showing goes through the handler, so show runs in a later message on the handler's
        // thread rather than inside this call.
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }
    
    /**
     * Only message 1 is handled; any other what value returns false.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        boolean handled = false;
        
        switch (msg.what)
        {
        case 1:
            show();
            handled = true;
            break;
        }
        
        return handled;
    }
    
    @Override
    public void show()
    {
        // With no activity, or one that is finishing, nothing is shown. The manager's running flag
        // is cleared here because the dialog's dismiss listener will not fire to clear it.
        if (getActivity() == null || getActivity().isFinishing())
        {
            // 弹窗已无法展示
            FansSignInManager.setSignInRunning(false);
            return;
        }
        
        super.show();
        
        // Records a different statistic event for a re-sign-in and for a normal sign-in.
        if (isResignIn)
        {
            RDM.stat("event_Z260", null, ReaderApplication.getApplicationImp());
        }
        else
        {
            RDM.stat("event_Z259", null, ReaderApplication.getApplicationImp());
        }
        
        // Posting defers the flower animation to a later message on the handler's thread, after
        // show has returned.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Animation flowerAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                        R.anim.fans_sign_in_dialog_header_anim);
                // The resource's duration is overridden to 500 ms, and its timing is replaced by
                // the overshooting HeaderInterpolator.
                flowerAnimation.setDuration(500);
                flowerAnimation.setInterpolator(new HeaderInterpolator());
                successFlowerView.startAnimation(flowerAnimation);
                
                successFlowerView.setVisibility(View.VISIBLE);
            }
        });
        
        // Starts 80 ms after the flower. A single Animation instance drives both the shadow and
        // the badge, and its end callback is what enables the buttons.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Animation flowerAnimation = AnimationUtils.loadAnimation(
                        ReaderApplication.getApplicationImp(),
                        R.anim.fans_sign_in_dialog_header_anim);
                flowerAnimation.setDuration(500);
                flowerAnimation.setInterpolator(new HeaderInterpolator());
                flowerAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        animationFinished = true;
                    }
                });
                
                if (isResignIn)
                {
                    signInSuccessView.setImageResource(R.drawable.fans_resign_in_success);
                }
                else
                {
                    signInSuccessView.setImageResource(R.drawable.fans_sign_in_success);
                }
                
                flowerShadowView.startAnimation(flowerAnimation);
                signInSuccessView.startAnimation(flowerAnimation);
                flowerShadowView.setVisibility(View.VISIBLE);
                signInSuccessView.setVisibility(View.VISIBLE);
            }
        }, 80);
    }
    
    public void setOnSignInListener(OnSignInListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Piecewise easing that overshoots and settles. It rises to 1.2 at t=0.5, falls back to 0.9 at
     * t=0.9, then follows t up to 1, so the animated value passes its end value before landing.
     */
    class HeaderInterpolator implements Interpolator
    {
        @Override
        public float getInterpolation(float t)
        {
            // Each sampled t and its curve value are logged under the tag point, so the curve is
            // computed twice per frame.
            MonitorLog.log("point", "t = " + t + " f(t) = " + computeCurve(t));
            return computeCurve(t);
        }
        
        /**
         * 分段曲线公式
         * 
         * @param   x
         * @return  f(x)
         */
        private float computeCurve(float x)
        {
            // The pieces meet without jumps: 4.8*0.5*0.5 = 1.2 and (-0.3*0.5+0.63)/0.4 = 1.2 at
            // x=0.5, and (-0.3*0.9+0.63)/0.4 = 0.9 at x=0.9.
            float fx = 0;
            if (x < 0.5)
            {
                fx = x * (4.8f * x);
            }
            else if (x < 0.9)
            {
                fx = (-0.3f * x + 0.63f) / 0.4f;
            }
            else
            {
                // From 0.9 on the curve is the identity, so it ends at 1.0 when x reaches 1.
                fx = x;
            }
            return fx;
        }
    }
}

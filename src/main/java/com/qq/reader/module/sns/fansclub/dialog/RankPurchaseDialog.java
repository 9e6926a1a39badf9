/*
 * Shows a fan-ranking congratulation dialog. bind fills in the avatar, the rank headline with its
 * crown, and a +N value from the member and balance items. show opens the dialog and then grows
 * four decorative images from zero scale, making them visible through a delayed post on the
 * handler. The dialog serves as the handler's callback, but the class posts only runnables to it.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.sns.fansclub.item.FansBalanceItem;
import com.qq.reader.module.sns.fansclub.item.FansMemberItem;
import com.qq.reader.module.sns.fansclub.views.ElasticOutInterpolator;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.tencent.util.WeakReferenceHandler;

/**
 * 粉丝排行购买的dialog
 */
public class RankPurchaseDialog extends BaseDialog implements Handler.Callback {


    private TextView valueText, headText;
    private ImageView icon, innerSmallImage, innerBigImage, closeBtn;
    private ImageView leftImage, rightImage, crownBg;

    private Button knownButton;

    private Activity activity;

    /**
     * Built in the constructor with this dialog as its callback, before the views exist.
     */
    private WeakReferenceHandler handler;

    public RankPurchaseDialog(Activity context) {
        activity = context;
        initDialog(context, null, R.layout.fans_rank_purchase_dialog, 0, false);
        // Night mask is turned off for this dialog.
        setEnableNightMask(false);
        handler = new WeakReferenceHandler(this);
        initViews();
        bindListeners();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Unlike the close and known buttons, an outside touch closes the dialog without a click
        // report.
        dialog.setCanceledOnTouchOutside(true);
        headText = (TextView) dialog.findViewById(R.id.fans_rank_pur_head_tv);
        leftImage = (ImageView) dialog.findViewById(R.id.fans_rank_pur_img_l);
        rightImage = (ImageView) dialog.findViewById(R.id.fans_rank_pur_img_r);
        icon = (ImageView) dialog.findViewById(R.id.fans_rank_pur_icon);
        knownButton = (Button) dialog.findViewById(R.id.fansl_rank_konwn_btn);
        closeBtn = (ImageView) dialog.findViewById(R.id.close_btn);
        innerSmallImage = (ImageView) dialog.findViewById(R.id.fans_rank_pur_innerimg_s);
        innerBigImage = (ImageView) dialog.findViewById(R.id.fans_rank_pur_innerimg_b);
        valueText = (TextView) dialog.findViewById(R.id.fans_rank_value);
        icon = (ImageView) dialog.findViewById(R.id.fans_rank_pur_icon);
        crownBg = (ImageView) dialog.findViewById(R.id.fans_rank_pur_icon_bg);
    }

    /**
     * 绑定点击事件
     */
    private void bindListeners() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                StatProxy.onClick(view);
            }
        });
        knownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param member  会员信息
     * @param balance 排行信息
     */
    public void bind(FansMemberItem member, FansBalanceItem balance) {
        // With no member nothing is bound, not even the balance value.
        if (member == null) {
            return;
        }
        // A null balance leaves valueText as the layout set it. num 5 shows "+5", while num 0 or
        // less hides the text but keeps its space.
        if (balance != null) {
            if (balance.getNum() > 0) {
                valueText.setVisibility(View.VISIBLE);
                valueText.setText("+" + balance.getNum());
            } else {
                valueText.setVisibility(View.INVISIBLE);
            }
        }
        ImageLoader.getInstance(activity).displayImage(member.getIcon(), icon, ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
        // Ranks 1 to 3 get their own crown and "NO.n" headline; for example, ranking 2 shows crown
        // 2 and "恭喜您成为NO.2". Any other rank keeps the layout's crown and a plain congratulation.
        int level = member.getRanking();
        if (level == 1) {
            crownBg.setImageResource(R.drawable.author_fans_big_crown_1);
            headText.setText("恭喜您成为NO." + level);
        } else if (level == 2) {
            crownBg.setImageResource(R.drawable.author_fans_big_crown_2);
            headText.setText("恭喜您成为NO." + level);
        } else if (level == 3) {
            crownBg.setImageResource(R.drawable.author_fans_big_crown_3);
            headText.setText("恭喜您成为NO." + level);
        } else {
            headText.setText("恭喜您!");
        }
    }


    @Override
    public void show() {
        super.show();
        // Each image gets a scaleX and a scaleY animator from 0 to 1, so it grows evenly from
        // nothing.
        ObjectAnimator _scale1 = ObjectAnimator.ofFloat(leftImage, "scaleX", 0.0f, 1.0f);
        ObjectAnimator _scale2 = ObjectAnimator.ofFloat(leftImage, "scaleY", 0.0f, 1.0f);
        ObjectAnimator _scale3 = ObjectAnimator.ofFloat(rightImage, "scaleX", 0.0f, 1.0f);
        ObjectAnimator _scale4 = ObjectAnimator.ofFloat(rightImage, "scaleY", 0.0f, 1.0f);
        ObjectAnimator _scale5 = ObjectAnimator.ofFloat(innerSmallImage, "scaleX", 0.0f, 1.0f);
        ObjectAnimator _scale6 = ObjectAnimator.ofFloat(innerSmallImage, "scaleY", 0.0f, 1.0f);
        ObjectAnimator _scale7 = ObjectAnimator.ofFloat(innerBigImage, "scaleX", 0.0f, 1.0f);
        ObjectAnimator _scale8 = ObjectAnimator.ofFloat(innerBigImage, "scaleY", 0.0f, 1.0f);
        // All eight animators share the set's 600 ms duration, 200 ms start delay and elastic
        // interpolator, so the four images grow in step.
        AnimatorSet _set = new AnimatorSet();
        _set.setDuration(600L);
        _set.setInterpolator(new ElasticOutInterpolator(0.8f));
        _set.setStartDelay(200L);
        // The listener is attached before start so that the start callback is not missed.
        _set.addListener(animatorListener);
        _set.playTogether(_scale1, _scale2, _scale3, _scale4, _scale5, _scale6, _scale7, _scale8);
        _set.start();
    }

    /**
     * This field is initialised before the constructor body runs, but handler is read only when an
     * animation starts, by which time the constructor has assigned it.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // The four images are made visible 200 ms after the start callback, not within the
            // callback itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.VISIBLE);
                    innerSmallImage.setVisibility(View.VISIBLE);
                    innerBigImage.setVisibility(View.VISIBLE);
                }
            }, 200L);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * Only runnables are posted through handler in this class; returning false leaves any message
     * unhandled.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}

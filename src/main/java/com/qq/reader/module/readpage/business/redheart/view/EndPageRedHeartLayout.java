/*
 * Builds the chapter-end bar from inflated children: a configurable first button, the red-heart
 * area backed by RedHeartLayout, and an explain row that opens a tip popup. setTextColor derives
 * lighter shades and re-tints every icon and background, while setRedHeartLimitCount and
 * addRedHeartCount push the remaining heart count into the inner RedHeartLayout and refresh the
 * number label and the heart's enabled look. Events from the inner layout first update this view,
 * then go to the listener given to setRedHeartBtnListener. All colors are 0 until setTextColor
 * runs, so setFirstBtn should follow it or its icon is tinted with that zero color.
 */
package com.qq.reader.module.readpage.business.redheart.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.anim.TipPopup;

/**
 * 阅读器章节页点赞布局
 */
public class EndPageRedHeartLayout extends HookLinearLayout {

    private int textColor;//主文字颜色

    private int lightColor;//浅色，主色的20%

    /**
     * Set in setTextColor as textColor at alpha factor 0.5.
     */
    private int explainTextColor;//点赞说明颜色

    private int disabledTextColor;//红心不可点时的颜色，主色的30%

    /**
     * Replaced by setFirstBtn and read each time updateFirstBtnIcon re-tints the icon.
     */
    private int firstBtnDrawableId = R.drawable.readerpage_ic_chapter_comment_discuss;
    
    private int likeDrawableId = R.drawable.readerpage_ic_like_it;

    private int likeExplainDrawableId = R.drawable.readerpage_ic_like_it_explain;
    
    private LinearLayout firstBtnLayout;

    private LinearLayout explainLayout;

    private RedHeartLayout redHeartLayout;

    private TextView firstBtnText;
    
    private TextView likeItText;

    private TextView redHeartNumText;

    private TextView likeExplainText;

    private ImageView firstBtnIcon;

    private ImageView redHeartIcon;

    private ImageView likeExplainIcon;

    private RedHeartLayout.OnRedHeartListener redHeartListener;

    /**
     * Shown by the explain row's click only when non-empty; stays null until setTip is called.
     */
    private String tip;

    public EndPageRedHeartLayout(Context context) {
        this(context, null);
    }

    public EndPageRedHeartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndPageRedHeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the layout's children its own, which initViews needs for
        // findViewById, so inflation must come first.
        LayoutInflater.from(context).inflate(R.layout.readerpage_layer_red_heart_layout, this, true);
        // Clipping is turned off so the hearts animated inside the red-heart child can draw beyond
        // its bounds and this view's.
        setClipChildren(false);
        setClipToPadding(false);
        initViews();
    }

    private void initViews() {
        firstBtnText = findViewById(R.id.tv_first_btn);
        redHeartNumText = findViewById(R.id.tv_red_heart_num);
        likeExplainText = findViewById(R.id.tv_like_it_explain);
        firstBtnIcon = findViewById(R.id.iv_first_btn);
        redHeartIcon = findViewById(R.id.iv_redHeart);
        likeExplainIcon = findViewById(R.id.iv_like_explain);
        likeItText = findViewById(R.id.tv_like_it);
        explainLayout = findViewById(R.id.ll_like_it_explain);
        firstBtnLayout = findViewById(R.id.ll_first_btn);
        redHeartLayout = findViewById(R.id.rl_like_it);

        explainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the explain icon; the click is reported to statistics
                // even when no tip is set.
                if (!TextUtils.isEmpty(tip)) {
                    TipPopup popup = new TipPopup(false);
                    popup.showTip(findViewById(R.id.iv_like_explain), tip);
                }

                StatProxy.onClick(v);
            }
        });

        redHeartLayout.setOnRedHeartListener(new RedHeartLayout.OnRedHeartListener() {
            @Override
            public void onHeartCountChanged(int count) {
                // The label shows the remaining limit, not the round's count, so each heart lowers
                // the number; at 0 it is hidden and the heart greyed.
                setUserRedHeartNum(redHeartLayout.getLimitCount());
                if (redHeartListener != null) {
                    redHeartListener.onHeartCountChanged(count);
                }
            }

            @Override
            public void onHeartCountUpdated(int senderCount, int limitCount) {
                if (redHeartListener != null) {
                    redHeartListener.onHeartCountUpdated(senderCount, limitCount);
                }
            }

            @Override
            public void onLimitReached() {
                // Disabling the inner layout stops further clicks and long clicks from reaching it
                // until it is enabled again.
                redHeartLayout.setEnabled(false);
                if (redHeartListener != null) {
                    redHeartListener.onLimitReached();
                }
            }

        });
    }

    /**
     * The icon is tinted with the current textColor, so a later setTextColor re-tints it with the
     * new color.
     */
    public void setFirstBtn(int iconRes, String text, OnClickListener listener) {
        this.firstBtnDrawableId = iconRes;
        updateFirstBtnIcon(textColor);
        setFirstBtnText(text);
        firstBtnLayout.setOnClickListener(listener);
    }

    public void setRedHeartBtnListener(RedHeartLayout.OnRedHeartListener listener) {
        this.redHeartListener = listener;
    }

    public void setFirstBtnText(String text) {
        this.firstBtnText.setText(text);
    }

    public void setRedHeartText(String text) {
        this.likeItText.setText(text);
    }

    /**
     * Negative values make the inner layout throw IllegalArgumentException before the label is
     * touched.
     */
    public void setRedHeartLimitCount(int limitCount) {
        this.redHeartLayout.setLimitCount(limitCount);
        setUserRedHeartNum(limitCount);
    }

    /**
     * Adds to the inner remaining count and shows the sum: limit 3 plus 2 gives 5 and the label
     * reads "5"; a negative count that takes the total below 0 throws.
     */
    public void addRedHeartCount(int count) {
        this.redHeartLayout.setLimitCount(this.redHeartLayout.getLimitCount() + count);
        setUserRedHeartNum(this.redHeartLayout.getLimitCount());
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * With count 0 the label is hidden and the heart greyed, but when logged out the enabled look
     * is restored, so a tap lands in the inner onClick path that reports a round of 1 instead of
     * the limit.
     */
    private void setUserRedHeartNum(int count) {
        if (count > 0) {
            redHeartNumText.setText(count + "");
            redHeartNumText.setVisibility(VISIBLE);
            setRedHeartEnable(true);
        } else {
            redHeartNumText.setVisibility(GONE);
            setRedHeartEnable(false);
        }
        // 未登录时红心始终显示为可点
        if (!LoginManager.isLoggedIn()) {
            setRedHeartEnable(true);
        }
    }

    /**
     * Each call takes a fresh drawable from likeDrawableId and tints it, so no tint state carries
     * over from earlier calls.
     */
    private void setRedHeartEnable(boolean enable) {
        if (enable){
            likeItText.setTextColor(textColor);
            Drawable herardDraw = tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(likeDrawableId), ColorStateList.valueOf(textColor));
            redHeartIcon.setImageDrawable(herardDraw);
        }else {
            likeItText.setTextColor(disabledTextColor);
            Drawable herardDraw = tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(likeDrawableId), ColorStateList.valueOf(disabledTextColor));
            redHeartIcon.setImageDrawable(herardDraw);
        }
    }

    /**
     * Derives three shades at alpha factors 0.2, 0.5 and 0.3 of the main color; the heart is reset
     * to its enabled look here, so a greyed state needs setRedHeartLimitCount or addRedHeartCount
     * to run after this.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.lightColor = ColorUtils.withAlpha(textColor, 0.2f);
        this.explainTextColor = ColorUtils.withAlpha(textColor, 0.5f);
        this.disabledTextColor = ColorUtils.withAlpha(textColor, 0.3f);

        // 设置第一个按钮的颜色
        firstBtnText.setTextColor(textColor);
        updateFirstBtnIcon(textColor);
        // The first button and the heart area each get their own drawable from the same selector,
        // tinted with lightColor.
        Drawable firBtnBgDrawable = tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.selector_round_rect_readpage_chapter_comment), ColorStateList.valueOf(lightColor));

        firstBtnLayout.setBackground(firBtnBgDrawable);
        
        // 设置点赞的颜色
        likeItText.setTextColor(textColor);
		Drawable herardDraw = tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(likeDrawableId), ColorStateList.valueOf(textColor));
        redHeartIcon.setImageDrawable(herardDraw);
        
        redHeartLayout.setBackground(tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.selector_round_rect_readpage_chapter_comment), ColorStateList.valueOf(lightColor)));

        //设置点赞说明的颜色
        likeExplainText.setTextColor(explainTextColor);
        Drawable likeExplainDrawable = tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(likeExplainDrawableId), ColorStateList.valueOf(textColor));
        likeExplainIcon.setImageDrawable(likeExplainDrawable);
    }

    private void updateFirstBtnIcon(int color) {
        Drawable firstIcon = tintDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(firstBtnDrawableId), ColorStateList.valueOf(color));
        firstBtnIcon.setImageDrawable(firstIcon);
    }

    private Drawable tintDrawable(Drawable drawable, ColorStateList color) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * The inner layout only stops drawing its children; it still takes touches and keeps counting.
     */
    public void setHide(boolean hide) {
        redHeartLayout.setHide(hide);
    }

    /**
     * True while any heart animation started in the inner layout has begun and not yet ended.
     */
    public boolean hasPendingAnimations() {
        return redHeartLayout.hasPendingAnimations();
    }
}

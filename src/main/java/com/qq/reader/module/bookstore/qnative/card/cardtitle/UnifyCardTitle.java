/*
 * Header bar for a bookstore card. It inflates the title layout in a vertical orientation, caches
 * its main children, and creates a TitleStyler starting at style 0. Each setter shows or hides one
 * part of the bar depending on whether its input is empty or null. setTitleInfo feeds a CardInfo
 * through these setters, applying the style first so the content setters then decide final
 * visibility. For the left and right icons it takes the first non-empty source among a drawable, a
 * resource id and a URL.
 */
package com.qq.reader.module.bookstore.qnative.card.cardtitle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class UnifyCardTitle extends HookLinearLayout {

    private TextView titleView;
    private TextView subTitleView;
    private ImageView titleIcon;
    private TextView rightTextView;
    private ImageView rightIcon;
    /**
     * Starts at 0 to match the TitleStyler built with style 0, so an early setStyle(0) does
     * nothing.
     */
    private int style = 0;
    private TitleStyler titleStyler;

    public UnifyCardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_card_title, this, true);
        findViews();
    }

    private void findViews() {
        titleView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_title);
        subTitleView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_sub_title);
        titleIcon = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_title_icon);
        rightTextView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_right_txt);
        rightIcon = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_right_icon);
        // Created after inflation because TitleStyler looks up the same children in its
        // constructor and styles them immediately.
        titleStyler = new TitleStyler(this, 0);
    }

    /**
     * 设置风格
     */
    public void setStyle(int style) {
        // A repeated number is skipped. For example, setStyle(5) twice applies the style once, so
        // manual changes made in between are not overwritten.
        if (this.style != style) {
            titleStyler.applyStyle(style);
            this.style = style;
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 设置标题前置小图标
     */
    public void setTitleLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setImageDrawable(drawable);
        } else {
            titleIcon.setVisibility(GONE);
        }
    }

    public void setTitleLeftDrawableId(int drawableId) {
        // Ids of zero or below are ignored and leave the current icon as it is, unlike
        // setRightIconDrawableId, which hides its icon.
        if (drawableId > 0) {
            Drawable drawable = getResources().getDrawable(drawableId);
            if (drawable != null) {
                setTitleLeftDrawable(drawable);
            }
        }
    }

    public void setTitleLeftIconUrl(String url) {
        // An empty URL leaves the icon's visibility and image unchanged.
        if (!TextUtils.isEmpty(url) && titleIcon != null
                && titleIcon.getContext() != null) {
            titleIcon.setVisibility(VISIBLE);
            ImageLoader.getInstance(titleIcon.getContext())
                    .displayImage(url, titleIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
    }

    public void setTitleRightDrawableId(int titleRightDrawableId) {
        if (titleRightDrawableId > 0) {
            Drawable drawable = getResources().getDrawable(titleRightDrawableId);
            if (drawable != null) {
                // The top bound is 4 and the bottom is the minimum height. For a drawable 20px
                // tall, that gives a 16px-high drawing area starting 4px down.
                drawable.setBounds(0, 4, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * 设置标题右侧按钮图片
     */
    public void setRightIconUrl(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl) && rightIcon != null
                && rightIcon.getContext() != null) {
            rightIcon.setVisibility(VISIBLE);
            ImageLoader.getInstance(rightIcon.getContext())
                    .displayImage(iconUrl, rightIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
    }

    /**
     * 设置标题前置图标的Visibility
     */
    public void setTitleLeftIconVisibility(int visibility) {
        titleIcon.setVisibility(visibility);
    }

    public void setSubTitle(String subTitle) {
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitle);
        }
    }

    /**
     * 设置标题下副标题
     */
    public void setSubTitleBelowTitle(String subTitleBelowTitle) {
        // Looked up on each call, since this view is not kept in a field.
        TextView belowTitleView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_subTitle_below_title);
        if (TextUtils.isEmpty(subTitleBelowTitle)) {
            belowTitleView.setVisibility(GONE);
        } else {
            belowTitleView.setVisibility(VISIBLE);
            belowTitleView.setText(subTitleBelowTitle);
        }
    }

    /**
     * 设置卡片描述文案
     */
    public void setCardDesc(String desc) {
        TextView cardDescView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_card_desc);
        if (TextUtils.isEmpty(desc)) {
            cardDescView.setVisibility(GONE);
        } else {
            cardDescView.setText(desc);
            cardDescView.setVisibility(VISIBLE);
        }
    }

    /**
     * 扩展更多模式添加小标签、Icon、按钮样式
     */
    public void setMoreItem(final MoreItem more) {
        // more must be non-null. Its text decides whether the right label shows.
        if (TextUtils.isEmpty(more.text)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(more.text);
        }

        // The click listener is replaced only when qurl is non-empty. An empty qurl keeps any
        // listener set before.
        if (!TextUtils.isEmpty(more.qurl)) {
            rightIcon.setVisibility(VISIBLE);
            ViewHolderUtils.findCachedView(this, R.id.ll_more).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = getContext();
                    // Navigates only when the context is an Activity. Exceptions from URLCenter
                    // are printed and swallowed, and the click is reported to StatProxy in every
                    // case.
                    if (context instanceof Activity) {
                        try {
                            URLCenter.excuteURL((Activity) context, more.qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    StatProxy.onClick(view);
                }
            });
        }

    }

    public void setRightIconDrawable(Drawable drawable) {
        if (drawable != null) {
            rightIcon.setVisibility(VISIBLE);
            rightIcon.setImageDrawable(drawable);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * An id of zero or below hides the icon rather than leaving it.
     */
    public void setRightIconDrawableId(int id) {
        if (id > 0) {
            Drawable drawable = getResources().getDrawable(id);
            setRightIconDrawable(drawable);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setRightIconClickListener(OnClickListener listener) {
        // A null listener is ignored, so this cannot clear an existing one.
        if (listener != null) {
            ViewHolderUtils.findCachedView(this, R.id.ll_more).setOnClickListener(listener);
        }
    }

    public void setRightPartVisibility(int visibility) {
        ViewHolderUtils.findCachedView(this, R.id.ll_more).setVisibility(visibility);
    }

    public void setRightIconVisibility(int visibility){
        rightIcon.setVisibility(visibility);
    }

    public void setRightTextVisibility(int visibility){
        rightTextView.setVisibility(visibility);
    }

    public void setMiddleLayout(int layoutId){
        // Old children are removed before inflating, so repeated calls never stack layouts. Ids of
        // zero or below do nothing.
        if(layoutId > 0){
            ViewGroup middleContainer = (ViewGroup) ViewHolderUtils.findCachedView(this, R.id.rl_middle_container);
            if(middleContainer.getChildCount() > 0){
                middleContainer.removeAllViews();
            }
            LayoutInflater.from(getContext()).inflate(layoutId, middleContainer, true);
        }
    }

    public View getMiddleCustomView(){
        return ViewHolderUtils.findCachedView(this, R.id.rl_middle_container);
    }


    public void setTitleInfo(CardInfo cardInfo) {
        if (cardInfo != null) {
            // The style goes first because it resets visibilities that the following setters then
            // decide from the card's content.
            setStyle(cardInfo.index);
            setTitle(cardInfo.getName());
            setSubTitle(cardInfo.getSubtitle());
            setSubTitleBelowTitle(cardInfo.getSummary());
            setRightText(cardInfo.getAuthor());
            setRightPartVisibility(cardInfo.isEnabled() ? View.VISIBLE : View.GONE);
            // Left icon priority: a non-null icon drawable wins. Otherwise a non-zero getPages
            // value is used as a resource id, and otherwise a non-empty tag is loaded as a URL. If
            // all are empty, the icon keeps its earlier state.
            if (cardInfo.getIcon() != null) {
                setTitleLeftDrawable(cardInfo.getIcon());
            } else if (cardInfo.getPages() != 0) {
                setTitleLeftDrawableId(cardInfo.getPages());
            } else if (!TextUtils.isEmpty(cardInfo.getTag())) {
                setTitleLeftIconUrl(cardInfo.getTag());
            }

            // Right icon priority mirrors the left: a badge drawable first, then a non-zero
            // getCount resource id, then a non-empty URL.
            if (cardInfo.getBadge() != null) {
                setRightIconDrawable(cardInfo.getBadge());
            } else if (cardInfo.getCount() != 0) {
                setRightIconDrawableId(cardInfo.getCount());
            } else if (!TextUtils.isEmpty(cardInfo.getUrl())) {
                setRightIconUrl(cardInfo.getUrl());
            }

            // A level of 0 leaves any trailing title drawable from an earlier bind in place.
            if (cardInfo.getLevel() != 0) {
                setTitleRightDrawableId(cardInfo.getLevel());
            }

            setCardDesc(cardInfo.getExtra());
        }
    }

    public void setRightIconLookMore() {
        // Sets the right part to the 更多 label with an arrow icon, keeping any click listener
        // already set.
        if (rightTextView != null) {
            rightTextView.setText(getResources().getString(R.string.more));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(VISIBLE);
            rightIcon.setImageResource(R.drawable.icon_look_more_arrow);
        }
    }

    public void setRightIconRefresh() {
        // Same as the method above, but with the change label and a gray refresh icon.
        if (rightTextView != null) {
            rightTextView.setText(getResources().getString(R.string.change));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(VISIBLE);
            rightIcon.setImageResource(R.drawable.icon_refresh_gray);
        }
    }

    public String getRightTextValue() {
        // Returns an empty string, never null, when the view is missing or holds no text.
        if (rightTextView != null && !TextUtils.isEmpty(rightTextView.getText())) {
            return rightTextView.getText().toString();
        }
        return "";
    }

    public String getTitleTextValue() {
        if (titleView != null && !TextUtils.isEmpty(titleView.getText())) {
            return titleView.getText().toString();
        }
        return "";
    }

}

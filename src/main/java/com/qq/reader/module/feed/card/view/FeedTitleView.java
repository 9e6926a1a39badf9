/*
 * Shows a feed header with a title and an intro line inflated from feed_title_view_layout. Every
 * constructor inflates and stores both text views through initViews. Setters then change text,
 * intro length, boldness, size and typeface. Most setters check for null views first and ignore
 * null input, so a missing view or argument leaves the current state as it is.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class FeedTitleView extends HookLinearLayout {

    @Nullable
    private TextView titleView;

    @Nullable
    private TextView introView;

    private final int titleTextSize = 24;
    private final int introTextSize = 12;
    /**
     * Guards setTitleBold so the fake-bold flag is applied only once.
     */
    private boolean titleBold = false;

    /**
     * Records the last limit passed to setIntroMaxLength; nothing in this class reads it.
     */
    private int introMaxLength;

    public FeedTitleView(Context context) {
        super(context);
        initViews();
    }

    public FeedTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each argument is applied on its own, so passing null for one keeps its current text while
     * the other is still updated.
     */
    public void setTitle(CharSequence title, CharSequence intro) {
        if (title != null && titleView != null) {
            titleView.setText(title);
        }

        if (intro != null && introView != null) {
            introView.setText(intro);
        }
    }

    /**
     * Inflates the layout into this view and looks up both text views; the constructors call it
     * before any setter can be used.
     */
    public void initViews() {
        inflate(getContext(), R.layout.feed_title_view_layout, this);
        titleView = findViewById(R.id.tv_title);
        introView = findViewById(R.id.tv_intro);
    }

    /**
     * Replaces all existing input filters on the intro with a single length limit. The limit
     * applies to text set later, so call this before setTitle: with a length of 10, a 15-character
     * intro then shows its first 10 characters. The length is recorded only when introView exists.
     */
    public void setIntroMaxLength(int length) {
        if (introView != null) {
            InputFilter[] filters = {new InputFilter.LengthFilter(length)};
            introView.setFilters(filters);
            introMaxLength = length;
        }
    }

    /**
     * Unlike the other setters, this does not check titleView for null. Once the flag is set,
     * later calls do nothing, and there is no method here to undo the bold.
     */
    public void setTitleBold() {
        if (!titleBold) {
            titleView.getPaint().setFakeBoldText(true);
            titleBold = true;
        }
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels (sp), so 24 means 24sp.
     */
    public void setTitleTextSize(float size) {
        if (titleView != null) {
            titleView.setTextSize(size);
        }
    }

    /**
     * A null typeface is ignored, and the current typeface is kept.
     */
    public void setTitleTextTypeface(Typeface typeface) {
        if (titleView != null && typeface != null) {
            titleView.setTypeface(typeface);
        }
    }
}

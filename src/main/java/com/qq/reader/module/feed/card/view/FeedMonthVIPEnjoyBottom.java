/*
 * Wraps a single button in a vertical LinearLayout and exposes it: text, color, click and enabled
 * calls are all routed to the button rather than the container. setCenter widens the button to the
 * full width and centers its text.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * Inflates feed_month_enjoy_bottom, and initViews must find concept_more_button in it; the other
 * methods assume the button was found.
 */
public class FeedMonthVIPEnjoyBottom extends HookLinearLayout {

    private Button button;

    public FeedMonthVIPEnjoyBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feed_month_enjoy_bottom, this, true);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        button = findViewById(R.id.concept_more_button);
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it against this view's context.
     */
    public void setTextColor(@ColorRes int colorId) {
        button.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * Setting width to MATCH_PARENT and applying it with setLayoutParams makes the button span its
     * parent; the gravity change then centers the label.
     */
    public void setCenter() {
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
    }

    /**
     * The listener is attached to the button only, so taps on the container outside the button do
     * not reach it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Only the button is enabled or disabled; the container's own enabled state is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public Button getmButton() {
        return button;
    }
}

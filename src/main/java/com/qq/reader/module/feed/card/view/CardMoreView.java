/*
 * Turns a single button into the "see more" footer of a feed module, inflating its layout into
 * this vertical LinearLayout. Text, color, centering, click and enabled state all act on the
 * button rather than on the container.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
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
 * 描述：模块底部 "查看更多" item view
 */
public class CardMoreView extends HookLinearLayout {

    private Button button;

    public CardMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.concept_card_more_layout, this, true);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        button = (Button) findViewById(R.id.concept_more_button);
    }

    public void setText(CharSequence content) {
        button.setText(content);
    }
    public void setTextColor(int color) {
        // color is a color resource id resolved against the current context, not an ARGB value.
        button.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setCenter(){
        // Stretches the button to full width so its centered gravity centers the text across the
        // whole row. The button's layout params come from inflating it into this view.
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Clicks go to the button only, so taps on the container outside it do not reach l.
        button.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the button is disabled; this container's own enabled flag is left unchanged.
        button.setEnabled(enabled);
    }

    public Button getmButton() {
        return button;
    }
}

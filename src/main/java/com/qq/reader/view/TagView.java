/*
 * A centred, 13-size, dark-grey TextView on a light-grey background, padded 8 dp at the sides and
 * 4 dp at top and bottom. It reports clicks and long clicks to the listener with the position and
 * text it was built with.
 */
package com.qq.reader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One tag of a TagContainerLayout: its text in a rounded frame; it tells its listener of taps and
 * long presses with its place among the tags.
 */
public class TagView extends TextView {

    public interface TagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, final int position, final String text, final TagClickListener listener) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextSize(13);
        setTextColor(0xff333333);
        // At density 2 the padding is 16 px across and 8 px top and bottom; the cast truncates, so
        // density 1.5 gives 12 and 6.
        int pad = (int) (getResources().getDisplayMetrics().density * 8);
        setPadding(pad, pad / 2, pad, pad / 2);
        setBackgroundColor(0xfff2f2f2);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(position, text);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(position, text);
                }
                // Returning true only when there is a listener consumes the long press, so no
                // click follows it; with no listener the press falls back to normal handling.
                return listener != null;
            }
        });
    }
}

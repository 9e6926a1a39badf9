/*
 * Each show call fills the text, makes the banner visible and posts a timer that hides it after
 * SHOW_MILLIS. The timer then hands the same message to the optional callback, so the owner can
 * show the next entry.
 */
package com.qq.reader.liveshow.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.liveshow.callback.GiftShowListener;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;
import com.qq.reader.statistics.hook.view.HookFrameLayout;

/**
 * The banner of a super VIP entering the live room: shows "name entered" for three seconds, then
 * tells its listener that the banner is free.
 */
public class SuperVipEnterLayout extends HookFrameLayout {
    static final long SHOW_MILLIS = 3000;

    private final TextView text;
    private GiftShowListener positionCallback;

    public SuperVipEnterLayout(Context context) {
        this(context, null);
    }

    public SuperVipEnterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC8E44AD);
        addView(text);
        // Hidden from the start, so nothing shows before the first show call.
        setVisibility(View.INVISIBLE);
    }

    public void setPositionCallback(GiftShowListener positionCallback) {
        this.positionCallback = positionCallback;
    }

    public void show(final ChatMessage message) {
        text.setText(message.getSender().getNickName() + " entered the room");
        setVisibility(View.VISIBLE);
        // Runs on the view's thread after the delay; each call posts its own timer and none are
        // cancelled, so the hide from an earlier call still fires on schedule.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.INVISIBLE);
                // With no callback set, the banner just hides.
                if (positionCallback != null) {
                    positionCallback.onShowEnd(message);
                }
            }
        }, SHOW_MILLIS);
    }
}

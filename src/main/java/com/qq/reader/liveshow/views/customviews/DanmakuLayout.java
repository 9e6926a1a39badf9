/*
 * Container holding two danmaku rows inflated from its layout. addDanmaku gives a message to the
 * first idle row, shows that row and slides it leftward across the layout at constant speed. When
 * the slide ends, the row hides and becomes idle again, and its message is passed to the position
 * callback. If both rows are busy, the message is neither shown nor stored.
 */
package com.qq.reader.liveshow.views.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;

import com.qq.reader.liveshow.R2;
import com.qq.reader.liveshow.callback.GiftShowListener;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DanmakuLayout extends HookLinearLayout
{
    //弹幕轨道集合
    private List<DanmakuItemView> tracks;
    private int maxDanmaku = 30;
    private int minDanmaku = 15;
    private GiftShowListener positionCallback;

    public DanmakuLayout(Context context)
    {
        super(context);
        init(context);
    }

    public DanmakuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DanmakuLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R2.Layout2.ly_danmaku, this);

        tracks = new ArrayList<>();
        // List order sets priority: track1 is always tried before track2.
        tracks.add((DanmakuItemView) findViewById(R2.Id.track1));
        tracks.add((DanmakuItemView) findViewById(R2.Id.track2));
    }

    public void addDanmaku(ChatMessage message)
    {

        // For example, if track1 is mid-slide and track2 is idle, the message goes to track2.
        for (DanmakuItemView piv : tracks)
        {
            if (piv.isIdle())
            {
                piv.setData(message);
                animateTrack(piv);
                return;//找到可用的轨道后跳出循环
            }
        }
    }


    private int currentIndex = 0;
    private int offsetX = 0;
    private int pendingCount = 0;

    private void animateTrack(final DanmakuItemView track)
    {
        // For example, with a width of 1080 and no left padding, the row slides from translationX
        // 1080 to -1080. It starts just past the right edge and ends shifted a full width to the
        // left.
        int startPos = getRight() - getLeft() - this.getPaddingLeft();
        int endPosition = -startPos;

        // show clears idle before the animation starts, so a call to addDanmaku during the slide
        // skips this row.
        track.show();
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(track, "translationX", startPos, endPosition);
        objAnim.setInterpolator(new LinearInterpolator());
        objAnim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                track.clearAnimation();
                track.hide();
                //通知回调该弹幕已播放完毕
                positionCallback.onShowEnd(track.getData());
            }
        });
        // Every row covers the same distance, so speed differs by row according to its 7 to 12
        // second duration.
        objAnim.setDuration(track.duration);
        objAnim.start();
    }

    public void setPositionCallback(GiftShowListener positionCallback)
    {
        this.positionCallback = positionCallback;
    }
}

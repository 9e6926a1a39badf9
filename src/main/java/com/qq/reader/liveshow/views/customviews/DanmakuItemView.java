/*
 * One danmaku row that shows a sender's avatar, "name: " and the message text. setData binds a
 * ChatMessage and makes the row open the sender's profile when clicked. show and hide toggle
 * visibility together with the idle flag, which the owning layout reads to find a free row. Each
 * instance picks a random scroll duration once, at creation, and the layout uses it as the
 * animation length.
 */
package com.qq.reader.liveshow.views.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.liveshow.R2;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;
import com.qq.reader.liveshow.utils.AvatarLoader;
import com.qq.reader.liveshow.utils.ProfileLauncher;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class DanmakuItemView extends HookLinearLayout
{
    /**
     * Animation length in ms, read directly by DanmakuLayout.
     */
    public int duration;
    private int maxDuration = 12000;
    private int minDuration = 7000;
    /**
     * Taken from getMeasuredWidth when data is bound, so it reflects the last measure pass, not
     * the newly set text.
     */
    public int width;
    private Context context;

    //下面三个分别是头像,名字,内容的view
    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;

    /**
     * True means the row is free for a new message; only show and hide change it.
     */
    private boolean idle = true;
    private ChatMessage data;

    public DanmakuItemView(Context context)
    {
        super(context);
        init(context);
    }

    public DanmakuItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        LayoutInflater.from(context).inflate(R2.Layout2.danmaku_item_layout, this);
        avatarView = (ImageView) findViewById(R2.Id.avatar_icon);
        nameView = (TextView) findViewById(R2.Id.user_name);
        contentView = (TextView) findViewById(R2.Id.content_text);
        //轨道的速度设置在7到12秒之间
        duration = (int) (minDuration + (maxDuration - minDuration) * Math.random());
    }

    public void setData(final ChatMessage message)
    {
        // A null message leaves the previous data and click listener in place.
        if (message != null)
        {
            data = message;
            // The last argument is true only when the sender's author id is positive.
            AvatarLoader.load(context, avatarView, message.getSender().getAvatar(), message.getSender().getAuthorId() > 0);
            nameView.setText(message.getSender().getNickName() + ": ");
            contentView.setText(message.getContent());

            width = getMeasuredWidth();

            //添加点击监听器
            this.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ProfileLauncher.launch((Activity) v.getContext(), message.getSender().getAuthorId(), message.getSender().getId(), message.getSender().getNickName(), message.getSender().getAvatar(), null, false);
                    StatProxy.onClick(v);
                }
            });
        }
    }

    public ChatMessage getData()
    {
        return data;
    }


    public boolean isIdle()
    {
        return idle;
    }

    public void show()
    {
        // Keyed on visibility, so idle changes only when visibility actually flips. A row that is
        // INVISIBLE or GONE counts as hidden.
        if (getVisibility() == View.VISIBLE)
        {
            return;
        }
        idle = false;
        setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        if (getVisibility() != View.VISIBLE)
        {
            return;
        }
        idle = true;
        // INVISIBLE keeps the row's space in the layout, so the other track does not shift.
        setVisibility(View.INVISIBLE);
    }

}

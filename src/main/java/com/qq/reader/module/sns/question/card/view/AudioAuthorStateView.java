/*
 * Inflates its layout into this vertical layout once, in the constructor, and keeps the four child
 * views. setAuthorData fills those views from an AuthorData and loads the avatar through
 * ImageLoader with the author-avatar options. The two listener setters attach the host's click
 * handling to the avatar and to the ask button.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.sns.question.data.AuthorData;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * An author who takes questions: avatar, name, the line that invites a question, and the ask
 * button.
 */
public class AudioAuthorStateView extends HookLinearLayout {

    private final ImageView icon;
    private final TextView name;
    private final TextView intro;
    private final TextView button;

    public AudioAuthorStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's children to it, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.audio_author_state_view, this);
        icon = (ImageView) findViewById(R.id.author_icon);
        name = (TextView) findViewById(R.id.author_name);
        intro = (TextView) findViewById(R.id.author_intro);
        button = (TextView) findViewById(R.id.ask_button);
    }

    /**
     * asked: whether the user put a question to the author already (the button then reads so).
     */
    public void setAuthorData(AuthorData author, boolean asked) {
        // author is read without a null check, so a caller must pass a non-null AuthorData.
        ImageLoader.getInstance(getContext()).displayImage(author.getIconUrl(), icon,
                ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
        name.setText(author.getName());
        intro.setText(author.getIntro());
        // Only the label changes; setAuthorData leaves the button's listener as it is, so a tap in
        // either state reaches whatever setButttonListener set.
        button.setText(asked ? R.string.audio_author_asked : R.string.audio_author_ask);
    }

    public void setIconListener(View.OnClickListener listener) {
        icon.setOnClickListener(listener);
    }

    public void setButttonListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}

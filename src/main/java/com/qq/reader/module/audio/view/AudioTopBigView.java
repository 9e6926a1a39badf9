/*
 * Shows one audio book as a large-cover banner with a title and intro, bound from an AudioBookItem
 * directly or through the generic ViewDataBinder entry. Title and intro are each hidden when
 * empty. The image loads the big cover URL rather than the regular cover.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class AudioTopBigView extends HookRelativeLayout implements ViewDataBinder {
    private RelativeLayout container;
    private ImageView cover;
    private TextView name;
    private TextView intro;

    /**
     * Casts to AudioBookItem, so any other StatisticsSource type throws ClassCastException.
     */
    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((AudioBookItem) source);
    }

    public AudioTopBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_top_big_cover, this, true);
        initViews();
    }

    public void initViews() {
        container = findViewById(R.id.container_rl);
        cover = findViewById(R.id.cover_iv);
        name = findViewById(R.id.name_tv);
        intro = findViewById(R.id.intro_tv);
    }

    public void setViewData(AudioBookItem book) {

        // Each text line is set to GONE on null or empty text, so no blank row takes up space. The
        // cover still loads either way.
        if (!TextUtils.isEmpty(book.getTitle())) {
            name.setText(book.getTitle());
            name.setVisibility(VISIBLE);
        } else {
            name.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(book.getIntro())) {
            intro.setText(book.getIntro());
            intro.setVisibility(VISIBLE);
        } else {
            intro.setVisibility(GONE);
        }

        ImageLoader.getInstance(getContext()).displayImage(book.getBigCoverUrl(), cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        StatProxy.bindItemTag(this, book);
    }

}

/*
 * Shows one audiobook cover as an image filling the frame, loaded through the shared image loader
 * with its default loading options.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.audio.model.AudioBookItem;

/**
 * An audiobook's cover in the audio zone's discount rows; the large slot shows the big cover.
 */
public class AudioZoneBookHorItemView extends FrameLayout {

    private final ImageView cover;

    public AudioZoneBookHorItemView(Context context) {
        this(context, null);
    }

    public AudioZoneBookHorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new ImageView(context);
        // Center-crop fills the frame without stretching and cuts off whatever overflows.
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBookInfo(AudioBookItem book, boolean big) {
        // big picks the large cover, which itself falls back to the normal one when empty; false
        // uses the normal cover.
        String url = big ? book.getBigCoverUrl() : book.getCoverUrl();
        ImageLoader.getInstance(getContext()).displayImage(url, cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }
}

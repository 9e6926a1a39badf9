/*
 * A horizontal row that, on each setTopicPicUrls call, discards its old image views and adds one
 * centre-cropped ImageView per url. Each view has zero width and weight 1, so they share the width
 * equally. Each image is loaded through the app's ImageLoader with the book-cover options.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a topic side by side, each loaded from its url.
 */
public class TopicPicsView extends LinearLayout {

    private final List<ImageView> images = new ArrayList<ImageView>();

    public TopicPicsView(Context context) {
        this(context, null);
    }

    public TopicPicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTopicPicUrls(List<String> urls) {
        removeAllViews();
        images.clear();
        // A null list leaves the row empty; a null entry in the list still gets a slot and is
        // passed to the loader as it is.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            images.add(image);
            ImageLoader.getInstance(getContext()).displayImage(url, image,
                    ImageOptionsProvider.getInstance().getBookCoverOptions());
        }
    }
}

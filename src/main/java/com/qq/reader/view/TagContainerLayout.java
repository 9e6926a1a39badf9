package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Tags laid out line by line (a LimitFlowLayout of TagViews).
 */
public class TagContainerLayout extends LimitFlowLayout {
    private TagView.TagClickListener tagClickListener;

    public TagContainerLayout(Context context) {
        super(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows these tags in place of the ones shown.
     */
    public void setTags(List<String> tags) {
        removeAllTags();
        for (int i = 0; tags != null && i < tags.size(); i++) {
            addView(new TagView(getContext(), i, tags.get(i), new TagView.TagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(position, text);
                    }
                }

                @Override
                public void onTagLongClick(int position, String text) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagLongClick(position, text);
                    }
                }

                @Override
                public void onTagCrossClick(int position) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagCrossClick(position);
                    }
                }
            }));
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    public void setOnTagClickListener(TagView.TagClickListener listener) {
        tagClickListener = listener;
    }
}

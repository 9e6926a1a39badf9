/*
 * Text view that shows an ad item's trimmed name after passing it through EmotionParser, and tags
 * itself with the item for statistics.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class ADvCardTextView extends HookTextView implements ViewDataBinder {
    @Override
    public void setViewData(StatisticsSource source) {
        // Generic entry point; a source of any other type fails the cast with ClassCastException.
        setViewData((ADvBaseCard.AdItemModel) source);
    }

    public ADvCardTextView(Context context) {
        super(context);
    }

    public ADvCardTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ADvCardTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setViewData(ADvBaseCard.AdItemModel adItemModel) {
        // A null model leaves the previous text in place, yet the statistics tag is still bound,
        // with null.
        if (adItemModel != null) {
            setText(EmotionParser.parse(getContext(), adItemModel.getName().trim(), getTextSize(),
                    1.0f, 3));
        }
        StatProxy.bindItemTag(this, adItemModel);
    }
}

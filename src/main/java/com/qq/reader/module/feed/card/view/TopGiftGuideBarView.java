/*
 * Fills the bar's three text views from a RookieAdvItem's giftTitle and hides each one whose text
 * is null or empty, so a partial offer shows only the texts it has.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;

/**
 * The new-reader gift bar over a month tab: the gift's line, its big title and its button, from
 * the offer's gift texts. A text that is missing hides its view.
 */
public class TopGiftGuideBarView extends HookConstraintLayout {

    public TopGiftGuideBarView(Context context) {
        this(context, null);
    }

    public TopGiftGuideBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the three text views directly under this layout, where they are
        // found by id.
        LayoutInflater.from(context).inflate(R.layout.qr_item_layout_feed_gift_guide_bar, this, true);
    }

    public void setViewData(RookieAdvItem item) {
        // A null giftTitle makes all three texts null, which hides all three views.
        String first = item.giftTitle != null ? item.giftTitle.title : null;
        String second = item.giftTitle != null ? item.giftTitle.bigTitle : null;
        String button = item.giftTitle != null ? item.giftTitle.btnTitle : null;
        show((TextView) ViewHolderUtils.findCachedView(this, R.id.tv_first_title), first);
        show((TextView) ViewHolderUtils.findCachedView(this, R.id.tv_second_title), second);
        show((TextView) ViewHolderUtils.findCachedView(this, R.id.tv_action_btn), button);
    }

    private static void show(TextView view, String text) {
        // isEmpty covers both null and an empty string.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // The text is set even when the view is hidden, so a reused bar never keeps an earlier
        // string.
        view.setText(text);
    }
}

/*
 * Builds a data-free feed card that shows only blank space. The height is given in dp when the
 * card is constructed, converted to pixels once, and applied as top padding each time the view is
 * bound.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class FeedBottomBlankCard extends BaseCard {
    private int cardHeightInPx;
    private static final String TAG = "FeedBottomBlankCard";

    public FeedBottomBlankCard(BaseNativePage nativePage, int heightInDP) {
        super(nativePage, TAG);
        // The conversion happens once here, so attachView only has to apply the stored pixel
        // value.
        cardHeightInPx = DisplayUtils.dp2px((float) heightInDP);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_bottom_blank;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        // Returns true without reading the JSON, so any payload counts as parsed.
        return true;
    }

    @Override
    public void attachView() {
        View contentView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.view_blank);
        // The blank view's height comes from this top padding.
        contentView.setPadding(0, cardHeightInPx, 0, 0);
    }
}

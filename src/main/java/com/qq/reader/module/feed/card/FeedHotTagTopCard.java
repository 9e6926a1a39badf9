/*
 * Shows a hot tag's read count and introduction on a feed card: parseData copies both strings out
 * of the card's JSON, and attachView later writes them into two cached text views of the layout
 * from getResLayoutId.
 */
package com.qq.reader.module.feed.card;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import org.json.JSONObject;

public class FeedHotTagTopCard extends FeedBaseCard {
    private String tagReadCount;
    private String tagIntro;

    public FeedHotTagTopCard(BaseNativePage nativePage, String evtId) {
        super(nativePage, evtId);
        this.mDataState = 1001;

    }

    @Override
    public void attachView() {
        TextView mReadCountTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.tv_tag_read_count);
        TextView mIntroTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_tag_intro);
        mReadCountTextView.setText(tagReadCount);

        // The intro is prefixed with a run of spaces, so its first line starts indented inside the
        // text view.
        mIntroTextView.setText("           " + tagIntro);

    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return false;
        }
        JSONObject extInfo = jsonObject.optJSONObject("ext_info");
        if (extInfo != null) {
            // Without an ext_info object, the read count keeps its earlier value, which is null on
            // a fresh card.
            tagReadCount = extInfo.optString("tagreader");
        }
        tagIntro = jsonObject.optString("intro");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hot_tag_top;
    }
}

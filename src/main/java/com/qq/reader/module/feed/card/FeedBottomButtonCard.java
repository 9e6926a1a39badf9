/*
 * Builds a feed card holding one button. Binding the view records an exposure and attaches a click
 * handler. A tap opens the recommend tab and then records a click, with both statistics labelled
 * by the button's text.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class FeedBottomButtonCard extends BaseCard {

    private static final String TAG = "FeedBottomButtonCard";

    public FeedBottomButtonCard(BaseNativePage nativePage) {
        super(nativePage, TAG);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_bottom_button;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        // The card takes no server data, so this reports success without reading the payload.
        return true;
    }

    @Override
    public void attachView() {
        final TextView recommendButton = ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_go_to_recommend));
        // An exposure is recorded every time attachView runs. The button's current label serves as
        // the item name, and the other fields are left empty.
        statItemExposure(String.valueOf(recommendButton.getText()), "", "", 0);
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity comes from the card's event listener, which must already be set
                // before a tap.
                JumpUtil.goToRecommendTab(getEvnetListener().getFromActivity(), null, false, "100001", 0);
                // Uses the same label as the exposure, so the click and exposure records for this
                // button match.
                statItemClick(String.valueOf(recommendButton.getText()), "", "", 0);

                StatProxy.onClick(v);
            }
        });
    }
}

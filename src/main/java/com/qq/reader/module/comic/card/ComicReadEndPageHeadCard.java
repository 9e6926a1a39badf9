/*
 * Header card for a comic's end page. parseData reads a status code, a status label and a button
 * label from the JSON's "data" object, and attachView binds them to an icon, a text line and a
 * button, so parseData must run first. Tapping the button does not act itself: it sends a
 * function_type request to the card's event listener and logs click statistics.
 */
package com.qq.reader.module.comic.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class ComicReadEndPageHeadCard extends BaseCard {

    /**
     * Compared against 1 and 2 in attachView to pick the status icon.
     */
    private int status;

    private String cartoonName;

    private String statusDesc;

    private String commentDesc;

    public ComicReadEndPageHeadCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_read_end_page_head_card;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        JSONObject optJSONObject = jSONObject.optJSONObject("data");
        // optInt gives 0 for a missing key, and 0 falls into the fallback icon branch.
        status = optJSONObject.optInt("status");
        cartoonName = optJSONObject.optString("cartoonName");
        statusDesc = optJSONObject.optString("statusDesc");
        commentDesc = optJSONObject.optString("commentDesc");
        return true;
    }

    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        ImageView statusIcon = (ImageView) ViewHolderUtils.findCachedView(cardRootView, R.id.iv_header_icon);
        TextView statusView = (TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.tv_header_text);
        TextView commentButton = (TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.tv_header_button);

        // An empty label leaves the layout's own text in place rather than blanking it.
        if (!TextUtils.isEmpty(statusDesc)) {
            statusView.setText(statusDesc);
        }
        // For example, status 1 shows the serial icon, 2 shows the finished icon, and 0 or any
        // other value shows the no-more icon.
        if (status == 1) {
            statusIcon.setImageResource(R.drawable.comic_icon_serial);
        } else if (status == 2) {
            statusIcon.setImageResource(R.drawable.comic_icon_finished);
        } else {
            statusIcon.setImageResource(R.drawable.comic_icon_no_more);
        }
        if (!TextUtils.isEmpty(commentDesc)) {
            commentButton.setText(commentDesc);
        }
        // Each attachView call sets a new listener, replacing any earlier one on the same view.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("function_type", "KEY_COMIC_READ_MODE");
                // The card hands the mode change to its event listener, which acts on the
                // KEY_COMIC_READ_MODE function type.
                ComicReadEndPageHeadCard.this.getEvnetListener().doFunction(bundle);
                // The event is logged after the request is dispatched and before StatProxy records
                // the view click.
                RDM.stat("event_Z101", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(view);
            }
        });
    }
}

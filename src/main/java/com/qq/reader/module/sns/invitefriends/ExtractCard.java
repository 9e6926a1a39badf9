/*
 * Shows one entry of an extraction log as a card. parseData copies three text fields from the
 * entry's JSON, and attachView later writes them into the card's cached views, so parseData has to
 * run first.
 */
package com.qq.reader.module.sns.invitefriends;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class ExtractCard extends BaseCard {


    public ExtractCard(BaseNativePage nativePage, String style) {
        super(nativePage, style);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.layout_extract;
    }

    String desc;
    String num;
    String time;

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        desc = jsonObject.optString("desc");
        num = jsonObject.optString("num");
        time = jsonObject.optString("time");
        return true;
    }

    @Override
    public void attachView() {
        TextView tvTime = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_time_extract);
        TextView tvDesc = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_desc_extract);
        // num and desc share one line, joined by a full-width colon. For example, num "50" and
        // desc "cash" give "50：cash". A missing key gives an empty part, because optString returns
        // "" when a key is absent.
        tvDesc.setText(num + "：" + desc);
        tvTime.setText(time);
    }

}

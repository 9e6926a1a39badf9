/*
 * Shows one entry of a reward log as a card. parseData reads type, desc, num and time from the
 * entry's JSON. attachView then sets num, desc and time into three separate cached text views, so
 * parsing has to happen before the view is attached.
 */
package com.qq.reader.module.sns.invitefriends;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class RewardCard extends BaseCard {


    public RewardCard(BaseNativePage nativePage, String style) {
        super(nativePage, style);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.layout_reward;
    }

    int type;
    String desc;
    String num;
    String time;

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optInt yields 0 when "type" is absent or not a number. Each optString below yields ""
        // for an absent key. So parsing never throws on missing fields and always reports success.
        type = jsonObject.optInt("type");
        desc = jsonObject.optString("desc");
        num = jsonObject.optString("num");
        time = jsonObject.optString("time");
        return true;
    }

    @Override
    public void attachView() {
        TextView tvCount = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_count_reward);
        TextView tvDesc = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_desc_reward);
        TextView tvTime = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_time_reward);
        // Each value goes to its own view unchanged, unlike the extraction card, which joins num
        // and desc into one line.
        tvCount.setText(num);
        tvDesc.setText(desc);
        tvTime.setText(time);
    }

}

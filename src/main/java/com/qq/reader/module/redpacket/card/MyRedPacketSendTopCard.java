/*
 * Shows the header of the sent red packet list: parseData reads the total amount and count, and
 * attachView writes them into the top card layout.
 */
package com.qq.reader.module.redpacket.card;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class MyRedPacketSendTopCard extends BaseCard {
    private int amount;
    private int red_packet_count;

    public MyRedPacketSendTopCard(BaseNativePage nativePage, String s) {
        super(nativePage, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.my_red_packet_top_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        amount = jsonObject.optInt("totalAmount");
        red_packet_count = jsonObject.optInt("total");
        if (amount > 0){
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        TextView total = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_total_amount);
        TextView red_packet_count_desc = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_red_packet_count_desc);
        total.setText(String.valueOf(amount));
        // The count goes into the my_red_packet_count_sent_desc string as a text argument, so a
        // total of 3 is passed as "3".
        red_packet_count_desc.setText(String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.my_red_packet_count_sent_desc), String.valueOf(red_packet_count)));
    }

}

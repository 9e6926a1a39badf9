/*
 * Shows one sent red packet as a list card in the same layout used for received ones. parseData
 * fills a SendItem from the card's JSON. attachView binds intro, info, amount, date and a ticket
 * tag. A click opens the detail page with login parameters appended before reporting the click.
 * attachView relies on parseData having run first, because it does nothing while item is null.
 */
package com.qq.reader.module.redpacket.card;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.account.DualLoginInfo;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.redpacket.api.RedPacketUrls;
import com.qq.reader.statistics.StatProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyRedPacketSendItemCard extends BaseCard{
    
    /**
     * Set only by parseData with a non-null object; read by attachView and the click listener.
     */
    private SendItem item;

    public MyRedPacketSendItemCard(BaseNativePage nativePage, String s) {
        super(nativePage,s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.my_red_packet_list_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            item = new SendItem();
            item.parseData(jsonObject);
            return true;
        }
        return false;
    }
    
    @Override
    public void attachView() {
        TextView intro = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_intro);
        TextView date = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_date);
        TextView info = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_info);
        TextView amount = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_amount);
        if (item != null) {
            if (!TextUtils.isEmpty(item.intro)) {
                intro.setText(item.intro);
            }
            // Unlike the received card, info here is the server's own text rather than a fixed
            // notice, and its visibility is never changed; intro, info and amount are each written
            // only when non-empty.
            if (!TextUtils.isEmpty(item.info)) {
                info.setText(item.info);
            }
            if (!TextUtils.isEmpty(item.amount)) {
                amount.setText(item.amount);
            }
            // The timestamp is in milliseconds, formatted as year-month-day hour:minute in the
            // default time zone; for example 86400000 prints 1970-01-02 00:00 in UTC.
            date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.date)));
            // Type 1 gets the month ticket tag and type 2 the recommend ticket tag, both with 6dp
            // padding; anything else clears both so the view shows no tag.
            if (item.type == 1) {
                Drawable fDrawable = ReaderApplication.getApplicationImp().getResources()
                        .getDrawable(R.drawable.my_red_packet_item_tag_month_ticket);
                intro.setCompoundDrawablePadding(DisplayUtils.dip2px(6.0F));
                intro.setCompoundDrawablesWithIntrinsicBounds(null, null, fDrawable, null);
            }else if(item.type == 2){
                Drawable fDrawable = ReaderApplication.getApplicationImp().getResources()
                        .getDrawable(R.drawable.my_red_packet_item_tag_recommend_ticket);
                intro.setCompoundDrawablePadding(DisplayUtils.dip2px(6.0F));
                intro.setCompoundDrawablesWithIntrinsicBounds(null, null, fDrawable, null);
            }else{
                intro.setCompoundDrawablePadding(0);
                intro.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            getCardRootView().setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (item != null && !TextUtils.isEmpty(item.detailUrl)) {
                        // Builds helpUrl + detailUrl + &ywkey=...&ywguid=..., adding &usid=...
                        // only when the login info is a DualLoginInfo; nothing opens when
                        // detailUrl is empty.
                        String url = RedPacketUrls.helpUrl + item.detailUrl;
                        String url_handle_completed = url + "&ywkey="
                                + LoginManager.getLoginInfo()
                                        .getSessionKey(ReaderApplication.getApplicationImp())
                                + "&ywguid="
                                + LoginManager.getLoginInfo()
                                        .getUserId();
                        if (LoginManager.getLoginInfo() instanceof DualLoginInfo)
                            url_handle_completed = url_handle_completed
                                    + "&usid="
                                    + com.qq.reader.common.login.define.LoginDefine
                                            .getYwKey(ReaderApplication
                                                    .getApplicationImp());

                        // Failures opening the URL are logged, and the click is still counted.
                        try {
                            URLCenter.excuteURL(
                                    getEvnetListener().getFromActivity(),
                                    url_handle_completed, null);
                        } catch (Exception e) {
                            Log.e("MyRedPacketSendItemCard", "open detail url failed", e);
                        }
                    }
                    // Counted on every tap, including taps with no detail URL.
                    StatProxy.onClick(v);
                }
                
            });
        }
    }
    
    /**
     * Holds one sent entry; unlike the received item, it has an info string but no status field.
     */
    private class SendItem extends CardItem{
        public String intro;
        public String amount;
        public long date;
        public String info;
        public int type;
        public String detailUrl;

        @Override
        public void parseData(JSONObject json) {
            if(json != null){
                intro = json.optString("intro");
                amount = json.optString("amount");
                date = json.optLong("date");
                info = json.optString("info");
                type = json.optInt("type");
                detailUrl = json.optString("detailUrl");
            }
        }
        
    }

}

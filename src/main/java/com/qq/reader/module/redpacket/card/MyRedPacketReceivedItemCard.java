/*
 * Shows one received red packet as a list card. parseData fills a ReceivedItem from the card's
 * JSON. attachView then binds its intro, amount, date, processing notice and ticket tag into the
 * shared list item layout. A click opens the item's detail page with login parameters appended and
 * reports the click. parseData must run before attachView, since attachView does nothing while
 * item is null.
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

public class MyRedPacketReceivedItemCard extends BaseCard{
    
    /**
     * Null until parseData receives a non-null object; attachView and the click handler both read
     * it.
     */
    private ReceivedItem item;

    public MyRedPacketReceivedItemCard(BaseNativePage nativePage, String s) {
        super(nativePage,s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.my_red_packet_list_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            item = new ReceivedItem();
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
            // Intro and amount are written only when non-empty, so an empty value leaves whatever
            // text the view already held.
            if (!TextUtils.isEmpty(item.intro)) {
                intro.setText(item.intro);
            }
            if (!TextUtils.isEmpty(item.amount)) {
                amount.setText(item.amount);
            }
            // 目前只有正在处理状态显示
            if (item.type == 4 && item.status == 1) {
                info.setText(R.string.redpacket_processing);
                info.setVisibility(View.VISIBLE);
            }else{
                info.setText("");
                info.setVisibility(View.GONE);
            }
            // date is read as milliseconds since the epoch and formatted in the device's default
            // time zone; a missing date gives 0, which prints as 1970-01-01 00:00 in UTC.
            date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.date)));
            // Types 1 and 2 put a month ticket or recommend ticket tag after the intro text with
            // 6dp padding; any other type removes tag and padding so no earlier drawable stays on
            // the view.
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
                        // The link is helpUrl, then detailUrl, then &ywkey=<session
                        // key>&ywguid=<user id>, with &usid=<key from LoginDefine> added only for
                        // DualLoginInfo logins; each parameter is joined with a bare '&'.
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

                        // Errors thrown while opening the URL are logged, and the click is
                        // still reported below.
                        try {
                            URLCenter.excuteURL(
                                    getEvnetListener().getFromActivity(),
                                    url_handle_completed, null);
                        } catch (Exception e) {
                            Log.e("MyRedPacketReceivedItemCard", "open detail url failed", e);
                        }
                    }
                    // Reached whether or not a detail URL existed or opening it failed, so every
                    // tap is counted.
                    StatProxy.onClick(v);
                }
                
            });
        }
    }
    
    /**
     * Holds one received entry's JSON; missing string keys become empty strings and missing
     * numbers become 0.
     */
    private class ReceivedItem extends CardItem{
        public String intro;
        public String amount;
        public long date;
        public int type;
        public int status;
        public String detailUrl;

        @Override
        public void parseData(JSONObject json) {
            if(json != null){
                intro = json.optString("intro");
                amount = json.optString("amount");
                date = json.optLong("date");
                type = json.optInt("type");
                detailUrl = json.optString("detailUrl");
                status = json.optInt("status");
            }
        }
        
    }

}

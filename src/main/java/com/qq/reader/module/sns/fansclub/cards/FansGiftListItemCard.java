/*
 * Binds one row of a gift list and handles its two tap targets. parseData builds a GiftItem, and
 * attachView shows cover, price, name, exchange count, the action button and one tag. A tap on the
 * cover mask opens the gift detail page. A tap on the button calls submitConfirm, which packs the
 * gift's fields into a Bundle for the event listener's doFunction. Both taps read bid when they
 * fire, so setBid should run before the row can be tapped.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.GiftItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * description:粉丝礼物列表项
 */
public class FansGiftListItemCard extends BaseCard {
    FragmentActivity activity;
    private GiftItem item;
    private int mCtype;
    private String bid;
    /**
     * attachView compares userVipType against the literals 1 and 2, which match USER_VIP_MONTH and
     * USER_VIP_YEAR.
     */
    public static final int USER_VIP_NORMAL = 0;//无会员
    public static final int USER_VIP_MONTH = 1;//月会员
    public static final int USER_VIP_YEAR = 2;//年会员
    int userVipType;


    /**
     * Stays null until called; the detail jump and the exchange bundle both read it at tap time.
     */
    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * ctype is kept only to be passed on to the gift detail page.
     */
    public FansGiftListItemCard(BaseNativePage parentPage, String dispName, int ctype, int userVipType) {
        super(parentPage, dispName);
        mCtype = ctype;
        this.userVipType = userVipType;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_gift_list_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // A null object returns false and keeps any earlier item.
        if(null != json){
            item = new GiftItem();
            item.parseData(json);
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        if(null != item){
            final View rootview = getCardRootView();
            TextView tvName = (TextView) ViewHolderUtils.findCachedView(rootview,R.id.tv_name);
            TextView tvDiscount = (TextView) ViewHolderUtils.findCachedView(rootview,R.id.tv_discount);
            TextView tvPrice = (TextView) ViewHolderUtils.findCachedView(rootview, R.id.tv_price);
            TextView tvUsedCount = (TextView) ViewHolderUtils.findCachedView(rootview, R.id.tv_used_count);
            TextView tvSubmit = (TextView) ViewHolderUtils.findCachedView(rootview, R.id.tv_submit);
            ImageView ivCoverAll = (ImageView) ViewHolderUtils.findCachedView(rootview, R.id.img_cover);
            View vMask = ViewHolderUtils.findCachedView(rootview, R.id.img_cover_mask);
            TextView ivMonthTag = (TextView) ViewHolderUtils.findCachedView(rootview,R.id.tv_month_tag);
            TextView ivYearTag = (TextView) ViewHolderUtils.findCachedView(rootview,R.id.tv_year_tag);
            TextView ivExclusiveTag = (TextView) ViewHolderUtils.findCachedView(rootview,R.id.tv_exclusive_tag);
            View viewInfo = ViewHolderUtils.findCachedView(rootview, R.id.layout_info);
            //封面
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(item.outPicUrl, ivCoverAll, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // Debounced, so rapid repeat taps on the cover open the detail page once. The jump
            // passes bid, gift id, name and ctype, then a stat is sent.
            vMask.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.openFansGiftDetail(getEvnetListener().getFromActivity(), bid, String.valueOf(item.giftId), item.giftName, mCtype,
                            null, "3");
                    RDM.stat("event_Z244", null,ReaderApplication.getApplicationImp());
                }
            });
            // The discount label and discounted price appear only for a month (1) or year (2)
            // member. For any other user type, the label is hidden and the normal price shows.
            if(item.discount > 0 && (userVipType == 1 || userVipType == 2)){//判断是否有优惠
                // Both member branches compute the same price and differ only in the label prefix;
                // a negative fansValue hides the price view.
                if(userVipType == 1){//有月会员权限
                    tvDiscount.setVisibility(View.VISIBLE);
                    tvDiscount.setText("(会员" + item.discount / 10 + "折)");
                    //显示优惠之后的价格

                    if(item.fansValue >=0){
                        if(item.status == 0){
                            if(item.fansValue > 0){
                                // Discounted price is fansValue * discount / 100 cast to int: 500
                                // points at discount 90 give 450 plus the unit string.
                                tvPrice.setText(((int) (item.fansValue * item.discount / 100)) + ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_unit));
                            }else{
                                tvPrice.setText("免费");
                            }
                        }else{
                            tvPrice.setText("已兑换");
                        }
                    }else{
                        tvPrice.setVisibility(View.GONE);
                    }

                }else if (userVipType == 2){//年会员
                    tvDiscount.setVisibility(View.VISIBLE);
                    tvDiscount.setText("(年费" + item.discount / 10 + "折)");
                    //显示优惠之后的价格

                    if(item.fansValue >=0){
                        if(item.status == 0){
                            if(item.fansValue > 0){
                                tvPrice.setText(((int) (item.fansValue * item.discount / 100)) + ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_unit));
                            }else{
                                tvPrice.setText("免费");
                            }
                        }else{
                            tvPrice.setText("已兑换");
                        }
                    }else{
                        tvPrice.setVisibility(View.GONE);
                    }

                }
            }else{//没有优惠的时候价格正常显示
                tvDiscount.setVisibility(View.GONE);

                // This branch does not check for a negative fansValue, so any value of 0 or less
                // shows free while status is 0.
                if(item.status == 0){
                    if(item.fansValue > 0){
                        tvPrice.setText(item.fansValue + ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_unit));
                    }else{
                        tvPrice.setText("免费");
                    }
                }else{
                    tvPrice.setText("已兑换");
                }
            }
            if(!TextUtils.isEmpty(item.giftName)){
                tvName.setText(item.giftName);
            }
            // The default-name gift hides the whole info block; every other gift shows it.
            if(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name).equals(item.giftName)){
                viewInfo.setVisibility(View.GONE);
            }else{
                viewInfo.setVisibility(View.VISIBLE);
            }

            //已兑换人数;
            if(item.exchangeNum > 0){
                tvUsedCount.setText(item.exchangeNum + "人兑换");
            }else{
                tvUsedCount.setText("");
            }

            //兑换按钮
            tvSubmit.setEnabled(true);
            tvSubmit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Without a listener or an item the tap does nothing; submitConfirm relies on
                    // both being present.
                    if(getEvnetListener() != null){
                        if(item == null){
                            return;
                        }
                        submitConfirm();
                    }
                }


            });
            // Status 0 and 1 leave the button tappable, 2 and 3 disable it, and other values keep
            // the button's previous text.
            if(item.status == 0){//可兑换
                tvSubmit.setText("兑换");
            }else if(item.status == 1){
                tvSubmit.setText("使用");
            }else if(item.status == 2){
                tvSubmit.setText("使用中");
                tvSubmit.setEnabled(false);
            }else if(item.status == 3){
                tvSubmit.setText("今天已兑换");
                tvSubmit.setEnabled(false);
            }
            // A month or year tag takes precedence over the exclusive tag, which shows only when
            // monthType is neither 1 nor 2.
            if(item.monthType == 1){
                ivMonthTag.setVisibility(View.VISIBLE);
                ivYearTag.setVisibility(View.GONE);
                ivExclusiveTag.setVisibility(View.GONE);
            } else if(item.monthType == 2){
                ivMonthTag.setVisibility(View.GONE);
                ivYearTag.setVisibility(View.VISIBLE);
                ivExclusiveTag.setVisibility(View.GONE);
            }else{
                if(item.exclusive){
                    ivMonthTag.setVisibility(View.GONE);
                    ivYearTag.setVisibility(View.GONE);
                    ivExclusiveTag.setVisibility(View.VISIBLE);
                }else {
                    ivMonthTag.setVisibility(View.GONE);
                    ivYearTag.setVisibility(View.GONE);
                    ivExclusiveTag.setVisibility(View.GONE);
                }
            }

            // Exposure stat sent on every bind of a row with an item.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("gift_id", String.valueOf(item.giftId));
            RDM.stat("event_Z678", map,ReaderApplication.getApplicationImp());

        }
    }

    /**
     * Status 0 sends an exchange stat and the exchange event type, status 1 gets the use event
     * type, and any other status gets no type. The description is set only for monthType 1 or 2.
     * The gift id goes in twice, as a string under the event key and as an int.
     */
    private void submitConfirm() {
        if(item.status == 0){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("gift_id", String.valueOf(item.giftId));
            RDM.stat("event_Z243", map,ReaderApplication.getApplicationImp());
        }
        Bundle bundle = new Bundle();
        bundle.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID",String.valueOf(item.giftId));
        bundle.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID",bid);
        if(item.status == 0){
            bundle.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE", "FANS_GIFT_EXCHANGE_EVENT_EXCHANGE");
        }else if(item.status == 1){
            bundle.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE", "FANS_GIFT_EXCHANGE_EVENT_USE");
        }
        bundle.putString("type_paysource", "by020");
        bundle.putString("backgroundUrl", item.outPicUrl);
        if(item.monthType == 1){
            bundle.putString("description", "会员");
        }else if(item.monthType == 2){//年费
            bundle.putString("description", "年费会员");
        }
        bundle.putInt("vipType",item.monthType);
        bundle.putInt("userVipType",userVipType);//用户会员类型
        bundle.putInt("gift_id",item.giftId);//gift_id
        // The listener is dereferenced without a check because the only caller has already tested
        // it for null.
        getEvnetListener().doFunction(bundle);
    }

}

/*
 * Shows the detail screen for one fans gift. parseData builds a GiftItem from the whole JSON
 * object, and attachView fills name, description, exchange count, member tags, the month-gift line
 * and the price area. attachView also reveals one of three ViewStubs chosen by item.type and fills
 * it with a helper. The sticker and nickname helpers both call fillCommonPart, which shows the
 * logged-in user's nickname and avatar or an app default. The userVipType passed to the
 * constructor only changes the discount label text, and nothing is drawn until parseData has
 * produced an item.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.GiftItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class FansGiftDetailInfoCard extends BaseCard {
    /**
     * Null until parseData receives a non-null object; attachView and every fill helper check it
     * before touching views.
     */
    private GiftItem item;
    /**
     * 1 appends a member label and 2 a yearly label to the discounted price; any other value
     * appends nothing.
     */
    int userVipType;

    public FansGiftDetailInfoCard(BaseNativePage parentPage, String dispName,int userVipType) {
        super(parentPage, dispName);
        this.userVipType = userVipType;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_gift_detail_info_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // A null object returns false and leaves any earlier item in place.
        if (null != json) {
            item = new GiftItem();
            item.parseData(json);
            return true;
        }
        return false;
    }


    @Override
    public void attachView() {
        if (null != item) {
            View rootView = getCardRootView();
            TextView tvName = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_name);
            TextView tvDesc = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_desc);
            TextView tvPrice = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_price);
            TextView tvDiscount = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_discount);
            TextView tvUsedCount = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_count_desc);
            ImageView ivMonthTag = (ImageView) ViewHolderUtils.findCachedView(rootView,R.id.tv_month_tag);
            ImageView ivYearTag = (ImageView) ViewHolderUtils.findCachedView(rootView,R.id.tv_year_tag);
            final TextView tvMonthGift = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_desc_month_gift);
            // Name and description are written only when non-empty, otherwise the views keep their
            // current text.
            if (!TextUtils.isEmpty(item.giftName)) {
                tvName.setText(item.giftName);
            }
            if (!TextUtils.isEmpty(item.description)) {
                tvDesc.setText(item.description);
            }
            // A gift whose name equals the default-name string gets an empty count and a fixed
            // price text here; the exchange-count and price steps below still overwrite both when
            // their conditions hold.
            if(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name).equals(item.giftName)){
                tvUsedCount.setText("");
                tvPrice.setText("\u514d\u8d39");
            }
            // Type 1 reveals the sticker stub and type 2 the nickname stub; any other type, 0
            // included, reveals the coupon stub.
            if(item.type == 1){//贴纸
                fillStickerLayout((ViewStub) ViewHolderUtils.findCachedView(rootView, R.id.viewstub_sticker));
            }else if(item.type == 2){//昵称
                fillNicknameLayout((ViewStub) ViewHolderUtils.findCachedView(rootView, R.id.viewstub_nickname));
            }else{//阅读券
                fillCouponLayout((ViewStub) ViewHolderUtils.findCachedView(rootView, R.id.viewstub_coupon));
            }
            // A count of 0 still prints "0人兑换", while a negative count keeps whatever text was set
            // before.
            if(item.exchangeNum >=0){
                tvUsedCount.setText(item.exchangeNum + "人兑换");
            }

            //展示会员标签
            if(item.monthType ==1){
               ivMonthTag.setVisibility(View.VISIBLE);
               ivYearTag.setVisibility(View.GONE);
            }else if(item.monthType ==2){//年卡
                ivMonthTag.setVisibility(View.GONE);
                ivYearTag.setVisibility(View.VISIBLE);
            }else{//啥都不显示
                ivMonthTag.setVisibility(View.GONE);
                ivYearTag.setVisibility(View.GONE);
            }

            //显示月卡用户赠月
            if (TextUtils.isEmpty(item.monthDisDesc) || !LoginManager.isLoggedIn()) {
                tvMonthGift.setVisibility(View.GONE);
            } else {
                tvMonthGift.setVisibility(View.VISIBLE);
                tvMonthGift.setText(item.monthDisDesc);
                HashMap<String, String> map = new HashMap<>();
                map.put("gift_id", String.valueOf(item.giftId));
                RDM.stat("event_Z681", map, ReaderApplication.getApplicationImp());
                tvMonthGift.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                goVipMonthly();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("gift_id",
                                        String.valueOf(item.giftId));
                                RDM.stat("event_Z682", map,
                                        ReaderApplication.getApplicationImp());
                                StatProxy.onClick(v);
                            }
                        });

            }


            // A negative fansValue leaves the price text as it was. Otherwise a non-zero status
            // shows the exchanged text, 0 points shows free, and a positive price is shown plain
            // or struck through with a discounted line.
            if(item.fansValue >= 0){
                if(item.status == 0){
                    if(item.fansValue > 0){
                        //判断是否有特权显示
                        if(item.discount <= 0){
                            tvPrice.setText(item.fansValue + "活跃点");
                            tvPrice.setTextColor(getCardRootView().getResources().getColor(R.color.text_color_c401));
                            tvDiscount.setVisibility(View.GONE);
                        }else{
                            tvPrice.setText(item.fansValue + "活跃点");
                            tvPrice.setTextColor(getCardRootView().getResources().getColor(R.color.text_color_c102));
                            tvPrice.getPaint().setAntiAlias(true);//抗锯齿
                            // setFlags replaces the paint's flags with strike-through plus
                            // anti-alias, and the original price is dimmed to c102.
                            tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            tvDiscount.setVisibility(View.VISIBLE);
                            tvDiscount.setTextColor(getCardRootView().getResources().getColor(R.color.text_color_c401));
                            // discount acts as a percentage of fansValue: 300 points at discount
                            // 80 give 300 * 80 / 100 = 240, and the label suffix shows discount /
                            // 10.
                            int disInt = (int) (item.fansValue * item.discount / 100);
                            StringBuilder strDiscount = new StringBuilder(disInt + "活跃点");
                            if(userVipType == 1){//is-month-vip
                                strDiscount.append("(会员" + item.discount / 10 + "折)");
                            }else if(userVipType == 2){//is-year-vip
                                strDiscount.append("(年费" + item.discount / 10 + "折)");
                            }
                            tvDiscount.setText(strDiscount.toString());
                        }



                    }else{
                        tvPrice.setText("免费");
                    }
                }else{
                    tvPrice.setText("已兑换");
                }
            }
        }
    }

    /**
     * Making the stub visible inflates its layout, so fillCommonPart and the name lookup run after
     * it; the null check covers a lookup that finds no stub.
     */
    private void fillNicknameLayout(ViewStub stubNickname) {
        if(null != stubNickname){
            stubNickname.setVisibility(View.VISIBLE);
        }
        fillCommonPart();
        if(null != item){
            View rootView = getCardRootView();
            TextView tvUsername = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_username);
            // The default-name gift gets the c201 color state list; every other nickname gift gets
            // the colorful-nickname color.
            if (ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name)
                    .equals(item.giftName)) {
                tvUsername.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.text_color_c201));
            } else {
                tvUsername.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.fans_gift_colorful_nickname_normal_color));
            }
        }
    }

    /**
     * Coupons skip fillCommonPart and show only the detail picture, loaded with translucent
     * options.
     */
    private void fillCouponLayout(ViewStub stubCoupon) {
        if(null != stubCoupon){
            stubCoupon.setVisibility(View.VISIBLE);
        }
        //图片
        if(null != item){
            ImageView ivCoupon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_coupon);
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(item.detailPicUrl, ivCoupon, ImageOptionsProvider.getInstance().getTranslucentOptions());
        }

    }

    /**
     * Reveals the sticker stub, fills the user and title part, then shows the sticker picture.
     */
    private void fillStickerLayout(ViewStub stubSticker) {
        if(null != stubSticker){
            stubSticker.setVisibility(View.VISIBLE);
        }
        //贴纸基础信息
        fillCommonPart();
        //贴纸图片
        if(null != item){
            ImageView ivSticker = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_fans_sticker);
            View viewDivider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.view_default_divider);
            // For the default-name gift the picture is hidden and a divider shown in its place;
            // other gifts load detailPicUrl into the sticker view.
            if (ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name)
                    .equals(item.giftName)) {
                ivSticker.setVisibility(View.GONE);
                viewDivider.setVisibility(View.VISIBLE);

            } else {
                ivSticker.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.GONE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity())
                        .displayImage(item.detailPicUrl, ivSticker, ImageOptionsProvider.getInstance().getTranslucentOptions());
            }

        }
    }

    /**
     * Uses the login state: a logged-in user's nickname and avatar, or else the app name and a
     * default avatar. The title is a fixed tip string followed by the gift name.
     */
    private void fillCommonPart() {
        if(null != item){
            View rootView = getCardRootView();
            TextView tvUserName = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_username);
            TextView tvTitle = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_title);
            TextView tvContent = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_content);
            ImageView ivAvatar = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.img_avatar);
            if (LoginManager.isLoggedIn()) {
                tvUserName.setText(LoginManager.getLoginState().getNickName());
                ImageLoader.getInstance(getEvnetListener().getFromActivity())
                        .displayImage(LoginManager.getLoginState().getAvatarUrl(), ivAvatar, ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
            } else {
                tvUserName.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.app_name));
                ivAvatar.setImageResource(R.drawable.default_avatar);
            }
            tvTitle.setText(ReaderApplication.getApplicationImp().getResources()
                    .getString(R.string.fans_gift_detail_title_tip) + item.giftName);
            tvContent.setText(ReaderApplication.getApplicationImp().getResources()
                    .getString(R.string.fans_gift_detail_content_tip));
        }
    }


    /**
     * Opens the monthly VIP page from the current activity with a fixed source code.
     */
    private void goVipMonthly() {
        JumpUtil.openVipMonthlyPage(getEvnetListener().getFromActivity(),
                "by019");
    }
}

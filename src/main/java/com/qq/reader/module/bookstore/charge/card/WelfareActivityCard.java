/*
 * Shows up to two welfare promo images read from the "benefitAds" array. When the array holds more
 * than two entries, a "more" link appears in the title. parseData keeps the first two entries as
 * WelfareItem objects and keeps the whole array as a JSON string. attachView shows an image only
 * for an item that was parsed, and the title link opens WelfareActivityListActivity with that
 * string as the "jsonStr" extra. Tapping either image passes that item's value to URLCenter.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.content.Intent;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.charge.WelfareActivityListActivity;
import com.qq.reader.module.bookstore.charge.WelfareItem;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelfareActivityCard extends BaseCard implements View.OnClickListener {
    /**
     * Hold array positions 0 and 1. Each stays null when its slot is absent or is not an object.
     */
    private WelfareItem item0;
    private WelfareItem item1;
    /**
     * The whole array serialized, so the list screen receives every entry, not just the two shown
     * here.
     */
    private String jsonStr;
    private boolean isShowMore = false;
    private static String CARD_TITLE = "福利活动";

    public WelfareActivityCard(BaseNativePage nativePage, String tag) {
        super(nativePage, tag);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.welfare_activity_card;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        JSONArray jsonArray = jsonObject.optJSONArray("benefitAds");
        boolean result = false;
        // Any array counts as success; an empty one leaves both items null and still returns true.
        if(jsonArray != null){
            JSONObject obj0 = jsonArray.optJSONObject(0);
            if(obj0 != null){
                item0 = new WelfareItem();
                item0.parseJson(obj0);
            }
            JSONObject obj1 = jsonArray.optJSONObject(1);
            if(obj1 != null){
                item1 = new WelfareItem();
                item1.parseJson(obj1);
            }
            this.jsonStr = jsonArray.toString();
            result = true;
            // Example: four entries fill both items and set isShowMore; exactly two entries leave
            // it false.
            if(jsonArray!=null&&jsonArray.length()>2){
                isShowMore = true;
            }
        }

        return result;
    }

    @Override
    public void attachView() {
        UnifyCardTitle title = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(),R.id.layout_card_title);
        title.setVisibility(View.VISIBLE);
        title.setTitle(CARD_TITLE);
        if(isShowMore){
            title.setRightPartVisibility(View.VISIBLE);
            title.setRightText("更多");
            // The click opens the list screen with the stored JSON string.
            title.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getEvnetListener().getFromActivity(), WelfareActivityListActivity.class);
                    intent.putExtra("jsonStr",jsonStr);
                    getEvnetListener().getFromActivity().startActivity(intent);
                    StatProxy.onClick(view);
                }
            });
        }else{
            title.setRightPartVisibility(View.GONE);
        }

        RoundImageView img0 = (RoundImageView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.item0_riv);
        RoundImageView img1 = (RoundImageView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.item1_riv);

        // Images are only ever made visible here, never hidden; an image whose item is null keeps
        // the visibility set by the layout.
        if(item0!=null){
            img0.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item0.getImageUrl(),img0);
        }
        if(item1!=null){
            img1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item1.getImageUrl(),img1);
        }
        // Both images share this card as their listener, which dispatches on the view id.
        img0.setOnClickListener(this);
        img1.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item0_riv:
                // Any exception raised while handling the URL is caught and printed, so a bad
                // value does not end the tap with a crash.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), item0.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.item1_riv:
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), item1.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // The click stat is reported after the id switch, for every tap that reaches this handler.
        StatProxy.onClick(view);
    }
}

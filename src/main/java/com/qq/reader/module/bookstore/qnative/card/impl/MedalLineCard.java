/*
 * Shows a row of up to three medals with an optional heading. parseData turns each object in the
 * JSON "data" array into a MedalInfo and appends it to medals. setCardTitle and setUserId supply
 * the heading text and the user id that attachView reads, so they matter before it runs.
 * attachView fills the three fixed slots in order from medals, hides the leftover slots, and makes
 * a tap on a medal's name or icon open that medal's detail.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 勋章一行的card
 */
public class MedalLineCard extends BaseCard {
    // 标题
    private String mCardTitle;
    // 标题对应的id
    private int[] mNameIds = {R.id.medal_0_name, R.id.medal_1_name, R.id.medal_2_name};
    // 头像对应的id
    private int[] mIconIds = {R.id.medal_0, R.id.medal_1, R.id.medal_2};
    // shadowid
    private int[] mShadows = {R.id.medal0_shaow, R.id.medal1_shaow, R.id.medal2_shaow};
    // 贴标ID
    private int[] mTagIds = {R.id.medal_0_tag, R.id.medal_1_tag, R.id.medal_2_tag};
    // 存放勋章信息的列表
    private ArrayList<MedalInfo> medals = new ArrayList<>(3);
    // 用户id
    private String userId;
    // 标题后面的标识
    public static final String Title_Goted = "已获得";
    public static final String Title_NotGoted = "未获得";


    public MedalLineCard(BaseNativePage page, String id) {
        super(page, id);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.medal_line_card;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // res becomes true as soon as the data array exists, even when it is empty or every entry
        // is skipped. A missing array returns false and leaves medals untouched.
        boolean res = false;
        // 所有的勋章信息均放在data段
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // 如果勋章的json存在
        if(jsonArray != null){
            res = true;
            // Entries that are not objects are skipped without leaving a gap, so [medalA, null,
            // medalB] adds two medals, which attachView then places in slots 0 and 1. New medals
            // are appended after any entries already in the list.
            for(int i=0;i<jsonArray.length();i++){
                JSONObject data = jsonArray.optJSONObject(i);
                if(data != null){
                    MedalInfo info = new MedalInfo();
                    // optString returns an empty string for a missing key, so every MedalInfo
                    // field is non-null. An empty medalTag later hides that slot's tag label.
                    info.setMedalName(data.optString("medalName"));
                    info.setIconUrl(data.optString("medalIcon"));
                    info.setMedalTag(data.optString("medalTag"));
                    info.setMedalId(data.optString("medalId"));
                    medals.add(info);
                }
            }
        }
        return res;
    }

    @Override
    public void attachView() {
        TextView tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        // The heading appears only when there is at least one medal and the title is non-empty. A
        // title equal to Title_Goted, ignoring case, gets the medal_hall color; any other title
        // gets text_color_c103.
        if (medals.size() > 0 && !TextUtils.isEmpty(mCardTitle)) {
            if (Title_Goted.equalsIgnoreCase(mCardTitle)) {
                tv.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.medal_hall));
            } else {
                tv.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c103));
            }
            tv.setText(mCardTitle);
            tv.setVisibility(View.VISIBLE);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tv.setVisibility(View.GONE);
        }

        // 三个勋章被循环赋值
        for (int i = 0; i < 3; i++) {
            if (i < medals.size()) {
                final MedalInfo medal = medals.get(i);
                // 标题文字初始化
                TextView name = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), mNameIds[i]);
                name.setVisibility(View.VISIBLE);
                name.setText(medal.getMedalName());
                // 头像初始化
                ImageView icon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), mIconIds[i]);
                icon.setVisibility(View.VISIBLE);
                // Each view that hideView can make invisible is set visible here, except the tag,
                // whose visibility follows medalTag.
                ViewHolderUtils.findCachedView(getCardRootView(), mShadows[i]).setVisibility(View.VISIBLE);
                // medal_loading is the placeholder shown until the icon URL finishes loading.
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(medal.getIconUrl(), icon, R.drawable.medal_loading);
                // 贴标初始化
                TextView tag = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), mTagIds[i]);
                if(!TextUtils.isEmpty(medal.getMedalTag())){
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(medal.getMedalTag());
                }else{
                    tag.setVisibility(View.GONE);
                }
                // 点击事件
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /**
                         * 跳转到勋章馆。
                         */
                        JumpUtil.goHonorMedalDetail(getEvnetListener().getFromActivity(), userId, medal.getMedalId());
                        StatProxy.onClick(view);
                    }
                };
                name.setOnClickListener(listener);
                icon.setOnClickListener(listener);
            } else { //出现空位的情况下
                // With two medals, slot 2 is the one that goes through hideView.
                hideView(i);
            }
        }

    }

    // 对没有数据的位置进行设空
    private void hideView(int i) {
        // INVISIBLE rather than GONE keeps the empty slot's space, so filled slots stay in their
        // fixed positions.
        ViewHolderUtils.findCachedView(getCardRootView(), mNameIds[i]).setVisibility(View.INVISIBLE);
        ViewHolderUtils.findCachedView(getCardRootView(), mShadows[i]).setVisibility(View.INVISIBLE);
        ViewHolderUtils.findCachedView(getCardRootView(), mIconIds[i]).setVisibility(View.INVISIBLE);
        ViewHolderUtils.findCachedView(getCardRootView(), mTagIds[i]).setVisibility(View.INVISIBLE);
    }

    /**
     * 设置标题
     */
    public void setCardTitle(String title) {
        mCardTitle = title;
    }

    /**
     * 勋章数据类
     */
    private class MedalInfo {
        private String iconUrl;
        private String medalName;
        private String medalTag;    //贴标文字
        private String medalId;

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getMedalName() {
            return medalName;
        }

        public void setMedalName(String medalName) {
            this.medalName = medalName;
        }

        public String getMedalTag() {
            return medalTag;
        }

        public void setMedalTag(String medalTag) {
            this.medalTag = medalTag;
        }

        public String getMedalId() {
            return medalId;
        }

        public void setMedalId(String medalId) {
            this.medalId = medalId;
        }
    }

    // 用于存放userID
    public void setUserId(String userId) {
        this.userId = userId;
    }
}

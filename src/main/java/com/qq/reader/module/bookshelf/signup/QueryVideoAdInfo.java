/*
 * Holds one reward-video offer parsed from JSON and maps its reward type to icon sizes and images.
 * The static helpers take the type code as input and handle 5, 2 and 0 explicitly. Fields are
 * protected so the check-in subclass can fill them from a different JSON shape.
 */
package com.qq.reader.module.bookshelf.signup;

import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;

import java.io.Serializable;

import org.json.JSONObject;

public class QueryVideoAdInfo implements Serializable {

    protected String bid;
    protected String typeName;
    protected int rewardType;
    protected String btnText;
    protected String bookicon;
    protected String gdtid;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }


    public String getTypeName() {
        return typeName;
    }

    public QueryVideoAdInfo() {
    }

    /**
     * Missing keys do not throw: optInt gives 0, so an absent type is treated as reward type 0,
     * and optString gives an empty string.
     */
    public QueryVideoAdInfo(JSONObject json) {
        rewardType = json.optInt("type");
        typeName = json.optString("typeName");
        bookicon = json.optString("icon");
        btnText = json.optString("adTxt");
        gdtid = json.optString("videoTencentAdId");
        bid = json.optString("bid");
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getBtnText() {
        return btnText;
    }


    public String getBookicon() {
        return bookicon;
    }

    public String getGdtid() {
        return gdtid;
    }


    /**
     * Returns a pixel width read from a dimension resource through the application context, with
     * the float from getDimension truncated by the int cast. Type 5 uses common_dp_43, type 2 uses
     * common_dp_40, and 0 or any other code uses common_dp_30.
     */
    public static int getIconWidth(int rewardType) {
        int width = 0;
        switch (rewardType) {
            case 5:
                width = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_43);
                break;
            case 2:
                width = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_40);
                break;
            case 0:
                width = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
            default:
                width = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
        }

        return width;
    }

    /**
     * Height counterpart of getIconWidth: type 5 uses common_dp_51, type 2 uses common_dp_54, and
     * 0 or any other code uses common_dp_30.
     */
    public static int getIconHeight(int rewardType) {
        int height = 0;
        switch (rewardType) {
            case 5:
                height = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_51);
                break;
            case 2:
                height = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_54);
                break;
            case 0:
                height = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
            default:
                height = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
        }

        return height;
    }


    /**
     * Only types 0, 2 and 5 change the views, and any other type leaves both views as they were.
     * Types 0 and 2 share the group background, and a null info object fails on the first line.
     */
    public static void setIcon(QueryVideoAdInfo reawardInfo, ImageView rewardicon, View rewardGroup) {
        switch (reawardInfo.getRewardType()) {
            case 0:
                //限免阅读
                rewardicon.setImageResource(R.drawable.rewardvideo_ticket_cion);
                // Clearing the background keeps one set by an earlier type 2 call on the same view
                // from showing behind this drawable.
                rewardicon.setBackground(null);
                rewardGroup.setBackgroundResource(R.drawable.reward_limit_free);
                break;
            case 2:
                //VIP试读
                ImageLoader.getInstance(ReaderApplication.getApplicationImp()).displayImage(reawardInfo.getBookicon(), rewardicon, ImageOptionsProvider.getInstance().getCustomRoundedOptions(4));
                rewardicon.setBackgroundResource(R.drawable.checkin_btn_bg_vip);
                rewardGroup.setBackgroundResource(R.drawable.reward_limit_free);
                break;
            case 5:
                rewardicon.setImageResource(R.drawable.checkin_btn_bg_yexiu);
                rewardicon.setBackground(null);
                rewardGroup.setBackgroundResource(R.drawable.rewardvideo_vip_bg_yexiu);
                break;
        }

    }
}

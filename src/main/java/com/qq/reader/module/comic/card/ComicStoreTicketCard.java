/*
 * Parses the first entry of an ad list into coupon ticket data and binds it to a ticket view whose
 * click opens the entry's action link. parseData fills the model and column id that attachView
 * later hands to the view, so parsing must succeed before binding is meaningful. A click from a
 * logged-out user defers the stat, the link and the coupon-task report to a login callback on the
 * hosting activity; a logged-in click runs them at once. Exposure and click stats go through RDM
 * with origin 1.
 */
package com.qq.reader.module.comic.card;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.filebrowser.StringCheck;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.module.comic.views.ComicStoreTicketView;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Card showing a comic coupon; clicking it requires login before opening the coupon link.
 */
public class ComicStoreTicketCard extends FeedComicTabBaseCard {

    /**
     * Built fresh by each successful parseData and handed to the view in attachView; stays null if
     * parsing has never succeeded.
     */
    private ComicStoreTicketView.TicketData model;
    private String mImgUrl;
    /**
     * Starts as the entry's title and is replaced by extInfo.extension when that is non-empty; the
     * view receives it as the ticket count.
     */
    private String mCouponIntro;
    /**
     * Only written when extInfo exists, so an entry without extInfo keeps the value from an
     * earlier parse, or null at first.
     */
    private String mBtnStatus;
    /**
     * Link opened by a click, both directly and from the login callback.
     */
    private String mQurl;

    public ComicStoreTicketCard(BaseNativePage bnp, String scriptId) {
        super(bnp, scriptId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_store_ticket_card_wrapper;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            JSONArray adList = jsonObject.optJSONArray("adList");
            if (adList != null && adList.length() > 0) {
                JSONObject obj = adList.optJSONObject(0);
                if (obj != null) {
                    mImgUrl = obj.optString("imageUrl");
                    mCouponIntro = obj.optString("title");
                    mQurl = obj.optString("actionUrl");
                    JSONObject extInfo = obj.optJSONObject("extInfo");
                    if (extInfo != null) {
                        String extension = extInfo.optString("extension");
                        if (!TextUtils.isEmpty(extension)) {
                            mCouponIntro = extension;
                        }
                        mBtnStatus = extInfo.optString("btnStatus");
                    }
                    model = new ComicStoreTicketView.TicketData();
                    model.setBtnState(mBtnStatus);
                    model.setTicketCount(mCouponIntro);
                    model.setIconUrl(mImgUrl);
                    model.setTicketId(obj.optString("id"));
                    // The column id comes from the outer object's position, not from the ad entry.
                    setColumnId(jsonObject.optString("position"));
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    ComicColumnInfo getComicColumnInfo(JSONObject columnJson) {
        return null;
    }


    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        if (cardRootView != null) {
            // The layout root itself must be a ComicStoreTicketView, or this cast throws.
            ComicStoreTicketView mTicketView = (ComicStoreTicketView) cardRootView;
            mTicketView.setViewData(model);
            mTicketView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out click registers a callback and starts login instead of opening
                    // the link; if the event listener or activity is null, nothing beyond the stat
                    // below happens.
                    if (!LoginManager.isLoggedIn()) {
                        if (getEvnetListener() != null) {
                            ReaderBaseActivity activity = ((ReaderBaseActivity) getEvnetListener()
                                    .getFromActivity());
                            if (activity != null) {
                                activity.setLoginNextTask(new LoginCallback2() {
                                    @Override
                                    public void onLoginResult(int errCode) {
                                        // Only result code 1 runs the action; any other code drops
                                        // the click.
                                        switch (errCode) {
                                            case 1:
                                                try {
                                                    // The stat comes first, so it is recorded even if
                                                    // excuteURL throws, while reportCouponTask(2) runs
                                                    // only after the link opened without an exception.
                                                    statClick();
                                                    URLCenter.excuteURL(
                                                            getEvnetListener()
                                                                    .getFromActivity(),
                                                            mQurl);
                                                    ComicCouponUtil.reportCouponTask(2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                activity.startLogin();
                            }
                        }
                    } else {
                        try {
                            statClick();
                            URLCenter.excuteURL(
                                    getEvnetListener()
                                            .getFromActivity(),
                                    mQurl);
                            ComicCouponUtil.reportCouponTask(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every click, including logged-out ones, before any login result
                    // arrives.
                    StatProxy.onClick(view);
                }
            });

            // Exposure is reported only when a root view exists.
            cardExposure();
        }
    }

    @Override
    public void onShowStat() {
        Map<String, String> map = new HashMap<>();
        map.put("origin", "1");
        RDM.stat("event_Z544", map,
                ReaderApplication.getApplicationImp());
    }

    private void statClick() {
        Map<String, String> map = new HashMap<>();
        map.put("origin", "1");
        RDM.stat("event_Z545", map,
                ReaderApplication.getApplicationImp());
    }


    /**
     * Builds two-part styled text from a value like "5|off": the part before the bar in red at
     * size 28, the part after it in blue at size 14. A numeric first part of at most two
     * characters gets size 34, so "5|off" renders "5" at 34. Text without a bar, or with an empty
     * side, comes back unstyled. Because split drops trailing empty strings, "5|" yields one piece
     * and is returned as is.
     */
    private CharSequence combineDesc(String desc) {
        int count1Size = 28;
        int count2Size = 14;
        String count1 = "";
        String count2 = "";
        CharSequence combinedText = TextUtils.isEmpty(desc) ? "" : desc;
        if (!TextUtils.isEmpty(desc)) {
            if (desc.contains("|")) {
                String[] split = desc.split("\\|");
                if (split.length >= 2) {
                    count1 = split[0];
                    count2 = split[1];

                    if (!TextUtils.isEmpty(count1) && !TextUtils.isEmpty(count2)) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        if (StringCheck.isNumeric(count1)) {
                            CharSequence charSequence = ComicCouponUtil.buildStyledText(count1, count1.length() <= 2 ?
                                    count1Size + 6 : count1Size, Color
                                    .parseColor("#FF4D3A"), true);
                            spannableStringBuilder.append(charSequence);
                        } else {
                            CharSequence charSequence = ComicCouponUtil.buildStyledText(count1, count1Size, Color
                                    .parseColor("#FF4D3A"), true);
                            spannableStringBuilder.append(charSequence);
                        }
                        CharSequence charSequence2 = ComicCouponUtil.buildStyledText(count2, count2Size, Color
                                .parseColor("#7FB8FF"), false);
                        spannableStringBuilder.append(charSequence2);
                        combinedText = spannableStringBuilder;
                    }
                }
            }
        }
        return combinedText;
    }


}

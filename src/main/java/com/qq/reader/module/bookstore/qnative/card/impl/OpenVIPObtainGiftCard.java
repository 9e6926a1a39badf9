/*
 * A card that invites users to open a VIP membership or claim a gift. parseData reads the VIP
 * type, claim status, reward text and next-claim time. attachView then finds the views, sets the
 * user's status from vipType or the logged-in account, picks title and button strings, and reports
 * exposure. A tap either starts the VIP purchase, logging in first if needed, or sends a claim
 * request on a background task. A successful claim updates the shared fields and redraws the card
 * on the main thread. Errors are shown as toasts posted to the main looper.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.OpenVipObtainGiftTask;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVIPObtainGiftCard extends BaseCard {
    private static final String TAG = "OpenVIPObtainGiftCard";
    /**
     * These four flags and string ids are computed by updateViews or the claim callback and
     * consumed by setViewData; they must be set before it runs.
     */
    boolean tipVisible;
    boolean obtainStateEnable;
    private String giftRewardInfo;
    private String nextGetGiftTime;
    /**
     * 0 means not yet claimed and 1 means claimed, matching the check in updateViews.
     */
    private int getGiftStatus;
    int titleStringId;
    int obtainStateStringId;
    private int vipType;
    /**
     * 0非vip，1月vip，2年vip
     */
    private int userStatus;
    private RelativeLayout rl_open_vip_obtain_gift;
    private TextView tv_open_vip_obtain_gift_tip;
    private TextView tv_open_vip_obtain_gift_title;
    private TextView tv_obtain_state;
    private LoginUser userinfo;
    /**
     * Bound to the main looper because the task callbacks arrive off the UI thread and must post
     * every view or toast change here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public OpenVIPObtainGiftCard(BaseNativePage bindPage, String name) {
        super(bindPage, name);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_open_vip;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null)
            return false;
        vipType = jsonObject.optInt("vipType");
        getGiftStatus = jsonObject.optInt("getGiftStatus");
        giftRewardInfo = jsonObject.optString("giftRewardInfo");
        nextGetGiftTime = jsonObject.optString("nextGetGiftTime");
        // The suffix is added only when a time is present, so an empty value stays empty and shows
        // a blank tip.
        if (!TextUtils.isEmpty(nextGetGiftTime)) {
            nextGetGiftTime = nextGetGiftTime + "可再次领取";
        }
        return true;
    }

    @Override
    public void attachView() {
        rl_open_vip_obtain_gift = (RelativeLayout) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.rl_open_vip_obtain_gift);
        tv_obtain_state = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_obtain_state);
        tv_open_vip_obtain_gift_title = (TextView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.tv_open_vip_obtain_gift_title);
        tv_open_vip_obtain_gift_tip = (TextView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.tv_open_vip_obtain_gift_tip);
        rl_open_vip_obtain_gift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while the button is disabled still reach StatProxy.onClick but trigger no
                // action.
                if (obtainStateEnable) {
                    statClick();
                    // The button text id doubles as the mode: the "go" string means the user is
                    // not a VIP and should buy, and anything else means claim.
                    if (R.string.obtain_gift_go == obtainStateStringId) {
                        toOpenVip();
                    } else {
                        ObtainGift();
                    }
                }
                StatProxy.onClick(v);
            }
        });
        // Order matters: userStatus must be known before updateViews picks strings, and the views
        // found above must exist before setViewData writes to them.
        judgeUserStatus();
        updateViews();
        cardExposure();
    }

    @Override
    public void cardExposure() {
        if (isVisibleToUser()) {
            Map<String, String> map = new HashMap<String, String>(1);
            map.put("origin", String.valueOf(userStatus));
            RDM.stat("event_Z615", map, ReaderApplication.getApplicationImp());
            statItemExposure("jump", "receive packs", 0);
        }
    }

    private boolean isVisibleToUser() {
        // Visibility is taken from the bound MonthPage's banner scrolling flag, so this card must
        // be bound to a MonthPage or the cast fails.
        return ((MonthPage) getBindPage()).getBannerScrolling();
    }

    private void statClick() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("origin", String.valueOf(userStatus));
        RDM.stat("event_Z616", map, ReaderApplication.getApplicationImp());
        statItemClick("jump", "receive packs", 0);
    }

    private void ObtainGift() {
        OpenVipObtainGiftTask getGiftTask = new OpenVipObtainGiftTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String message, long tag) {
                Logger.i(TAG, "onConnectionRecieveData" + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // A code other than "0" is treated as a failure whatever getStatus says.
                    if (!"0".equals(jsonObject.optString("code"))) {
                        showErrorToast(R.string.common_net_error);
                        return;
                    }
                    // -1, -2 and -3 show a network error, 0 is a successful claim, and -4 means no
                    // gifts left today; any other value does nothing.
                    switch (jsonObject.optInt("getStatus")) {
                        case -1:
                        case -2:
                        case -3:
                            showErrorToast(R.string.common_net_error);
                            break;
                        case 0:
                            int monthStatus = jsonObject.optInt("monthStatus");
                            // The gift list and monthStatus are parsed, but nothing else in this
                            // method reads them.
                            JSONArray json = jsonObject.optJSONArray("getGiftList");
                            List<GiftItem> giftList = new ArrayList<GiftItem>();
                            if (json != null) {
                                int length = json.length();

                                for (int i = 0; i < length; i++) {
                                    JSONObject tempJson = json.getJSONObject(i);
                                    GiftItem giftItem = new GiftItem();
                                    giftItem.parseFromJson(tempJson);
                                    giftList.add(giftItem);
                                }
                            }
                            nextGetGiftTime = jsonObject.optString("nextGetGiftTime");
                            if (!TextUtils.isEmpty(nextGetGiftTime)) {
                                nextGetGiftTime = nextGetGiftTime + "可再次领取";
                            }
                            // Mirrors the claimed branch of updateViews so the redraw below greys
                            // out the button and shows the next-claim time instead of the reward
                            // text.
                            getGiftStatus = 1;
                            obtainStateEnable = false;
                            obtainStateStringId = R.string.obtain_gift_obtained;

                            // The fields are written on the callback thread and the views are
                            // redrawn on the main thread before the page reload is requested.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setViewData();
                                    refreshPageData();
                                }
                            });
                            break;
                        case -4:
                            showErrorToast(R.string.gift_no_left_today);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast(R.string.common_net_error);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {
                Logger.i(TAG, "onConnectionError:" + exception.getMessage());
                showErrorToast(R.string.net_not_available);
                exception.printStackTrace();
            }
        });
        TaskScheduler.getInstance().addTask(getGiftTask);
    }

    /**
     * Posts to the main looper so this can be called from task callbacks on any thread.
     */
    private void showErrorToast(final int tipId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), tipId, 0).show();
            }
        });
    }

    public class GiftItem {
        private String name;
        private int num;
        private int type;
        private String desc;
        private String imgUrl;

        public void parseFromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            name = jsonObject.optString("name");
            // optInt yields 0 when a key is absent, so a missing count or type reads as zero.
            num = jsonObject.optInt("num");
            type = jsonObject.optInt("type");
            desc = jsonObject.optString("desc");
            imgUrl = jsonObject.optString("imgUrl");
        }
    }

    private void toOpenVip() {
        if (LoginManager.isLoggedIn()) {
            // A logged-in user goes straight to the VIP page; otherwise login runs first and the
            // purchase continues in the callback.
            JumpUtil.openVip(getEvnetListener().getFromActivity(), "by000");
        } else {
            LoginCallback2 loginCallback = new LoginCallback2() {
                @Override
                public void onLoginResult(final int logintype) {
                    switch (logintype) {
                        case 1: {
                            final LoginUser loginuser = getLoginUser();
                            refreshPageData();
                            // After a successful login the page is reloaded, and the VIP page
                            // opens only if the freshly logged-in user still has month status 0.
                            if (isLogin() && loginuser.getMonthStatus(ReaderApplication.getApplicationImp()) == 0) {
                                JumpUtil.openVip(getEvnetListener().getFromActivity(),
                                        "by000");
                            }
                            break;
                        }
                    }
                }
            };
            ((ReaderBaseActivity) getEvnetListener().getFromActivity()).setLoginNextTask(loginCallback);
            ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
        }
    }

    /**
     * Asks the page to run function 4 with reload set, which re-fetches the card data and rebuilds
     * this card.
     */
    private void refreshPageData() {
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 4);
        bundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(bundle);
    }


    /**
     * The server's vipType of 1 forces monthly status even when not logged in; otherwise the
     * logged-in account's month status is used, and a logged-out user counts as 0.
     */
    private void judgeUserStatus() {
        if (vipType == 1) {
            userStatus = 1;
        } else if (isLogin()) {
            userinfo = getLoginUser();
            userStatus = userinfo.getMonthStatus(ReaderApplication
                    .getApplicationImp());
        } else {
            userStatus = 0;
        }
    }

    private void updateViews() {
        // Any status other than 1 or 2, including values outside the documented 0 to 2 range, is
        // treated as a non-VIP.
        if (1 != userStatus && 2 != userStatus) {
            titleStringId = R.string.obtain_gift_title_not_vip;
            tipVisible = false;
            obtainStateEnable = true;
            obtainStateStringId = R.string.obtain_gift_go;
        } // 1月vip，2年vip，
        else {
            if (1 == userStatus) {
                titleStringId = R.string.obtain_gift_title_monthly_vip;
            } else {
                titleStringId = R.string.obtain_gift_title_yearly_vip;
            } // 0未领取，1已领取
            // For VIPs the tip always shows: the reward text while claimable, or the next-claim
            // time once claimed.
            if (getGiftStatus == 0) {
                tipVisible = true;
                obtainStateEnable = true;
                obtainStateStringId = R.string.obtain_gift_to_obtain;
            } else {
                tipVisible = true;// 显示领取后的cd
                obtainStateEnable = false;// 置灰使点击失效。
                obtainStateStringId = R.string.obtain_gift_obtained;
            }
        }
        setViewData();

    }

    /**
     * Resolves strings through the hosting activity's resources, so the card must still be
     * attached to an activity when this runs.
     */
    private void setViewData() {
        tv_open_vip_obtain_gift_title.setText(getEvnetListener().getFromActivity().getResources()
                .getString(titleStringId));
        if (tipVisible) {
            tv_open_vip_obtain_gift_tip.setVisibility(View.VISIBLE);
            if (obtainStateEnable) {
                tv_open_vip_obtain_gift_tip.setText(giftRewardInfo);
            } else {
                tv_open_vip_obtain_gift_tip.setText(nextGetGiftTime);
            }
        } else {
            tv_open_vip_obtain_gift_tip.setVisibility(View.GONE);
        }
        tv_obtain_state.setText(getEvnetListener().getFromActivity().getResources().getString(obtainStateStringId));
        tv_obtain_state.setEnabled(obtainStateEnable);
    }


}

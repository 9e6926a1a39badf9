/*
 * Builds the profile header card of the user center by turning a user-info and monthly-membership
 * JSON payload into fields, then binding those fields to cached views. parseData fills the fields,
 * sets dataFromJson and copies the month status and grow level into the logged-in user. attachView
 * later reads the fields, or falls back to the user's stored values when no JSON was parsed.
 * Clicks open the membership feed, an ad link, the profile editor or VIP payment, or start login
 * with a follow-up callback. After the profile is edited, onReceiveNewUserInfo updates the
 * signature and nickname, and the new data is written back through reSaveDataBuild.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ProfileAccountActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.widget.RankLevelViewWithStar;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.kol.KOLLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card fields are filled by parseData (or partly from the login user) and are read only when
 * attachView binds views, so parseData must run first for the JSON-backed values to appear.
 */
public class HostUserCenterInfoCard extends BaseCard {
    /**
     * Comes from monthUser "position" and becomes the card's stat column id in analysisStatData.
     */
    private int position;
    /**
     * Ad id from monthUser, sent as the "aid" value in exposure and click stats for the privilege
     * text.
     */
    private int adid;
    private String mMonthTitle;


    private int mVipLevel;
    private String userCenterBg;
    private int mGender;
    private String mAvatarDecoUrl;
    /**
     * Static, so every instance shares it and the most recent parse wins; the static getUserType
     * reads it to choose the stat user type.
     */
    private static boolean isAuthor = false;
    /**
     * A value of 1 or 2 means the user is a member; any other value gets non-member styling.
     */
    private int monthState;
    /**
     * A value above 0 shows the rank level view at that level; 0 or below hides it.
     */
    private int mGrowLevel;
    private String readBookNum;
    private String mReadTime;
    private String mPraiseNum;
    private String mSign;
    /**
     * Avatar handed to the profile editor; parseData replaces an empty value with the login user's
     * avatar URL.
     */
    private String checkingUserIcon;
    private String mKols;
    /**
     * Passed to the editor as the avatar state, together with renameRemainDay as the name lock
     * days.
     */
    private int checkStatus;
    private int renameRemainDay;
    private boolean hasAd = false;
    private String mMonthAdtext;
    private String mAdurl;
    private String mButtonName;
    private String mMonthEndTime;

    /**
     * 如果用户刚登录说明需要更新数据，不用从json取
     */
    private boolean dataFromJson = false;
    /**
     * Follow-up installed on the activity when a logged-out user taps the header or VIP area; only
     * a result code of 1 makes it ask the event listener to run action 3017.
     */
    private LoginCallback2 nextTask = new LoginCallback2() {
        @Override
        public void onLoginResult(int resultCode) {
            if (1 == resultCode) {
                Bundle args = new Bundle();
                args.putInt("KEY_ACTION", 3017);
                getEvnetListener().doFunction(args);
            }
        }
    };

    public HostUserCenterInfoCard(BaseNativePage bnp, String name) {
        super(bnp, name);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.host_user_center_info_card_layout;
    }

    /**
     * Expects both a "userInfo" and a "monthUser" object in the payload, because both are
     * dereferenced without checks; missing scalar keys fall back to org.json defaults of 0 or "".
     */
    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        JSONObject jsonObject = object.optJSONObject("userInfo");

        mVipLevel = jsonObject.optInt("vipLevel");
        userCenterBg = jsonObject.optString("background");
        // Only the value 1 marks an author; 0, a missing key or any other number clears the shared
        // flag.
        isAuthor = jsonObject.optInt("isAuthor") == 1;
        monthState = jsonObject.optInt("monthStatus");
        mGrowLevel = jsonObject.optInt("normalUserLevel");
        readBookNum = jsonObject.optString("readBook");
        mReadTime = jsonObject.optString("readTime");
        mPraiseNum = jsonObject.optString("agree");
        mSign = jsonObject.optString("sign");
        mGender = jsonObject.optInt("sex");
        // Kept as a local because it is written to app preferences below rather than stored on the
        // card.
        int bindMobileStatus = jsonObject.optInt("bindMobile");
        mAvatarDecoUrl = jsonObject.optString("gift");

        mKols = jsonObject.optString("kols");
        checkingUserIcon = jsonObject.optString("checkingUserIcon");
        // An empty or missing "checkingUserIcon" falls back to the current login user's avatar, so
        // the editor always gets some avatar URL.
        if (TextUtils.isEmpty(checkingUserIcon)) {
            checkingUserIcon = LoginManager.getLoginUser().getAvatarUrl();
        }
        checkStatus = jsonObject.optInt("checkStatus");
        renameRemainDay = jsonObject.optInt("renameRemainDay");
        //userCenter月票信息
        JSONObject monthUserObject = object.optJSONObject("monthUser");
        // The ad is enabled only when isHaveAd equals 1; attachView also needs a non-empty label
        // before it shows the ad text.
        hasAd = monthUserObject.optInt("isHaveAd") == 1;
        mMonthAdtext = monthUserObject.optString("label");
        position = monthUserObject.optInt("position");
        adid = monthUserObject.optInt("adid");
        mMonthTitle = monthUserObject.optString("title");
        mButtonName = monthUserObject.optString("buttonName");
        mAdurl = monthUserObject.optString("adQurl");
        mMonthEndTime = monthUserObject.optString("endTime");
        // Tells attachView to trust these parsed values instead of rereading month status, grow
        // level and read time from the login user.
        dataFromJson = true;
        // Storing month status and grow level on the login user lets a later attachView that has
        // no JSON still show them.
        if (LoginManager.isLogin()) {
            LoginUser loginUser = LoginManager.getLoginUser();
            loginUser.setMonthStatus(ReaderApplication.getApplicationImp(), monthState);
            loginUser.setGrowLevel(mGrowLevel);
        }
        AppConfig.AppConfigPrefs.setBindMobileStatus(bindMobileStatus);


        return true;
    }

    /**
     * Looks up every view through the cached holder, then takes one of two branches on login
     * state; both branches end by wiring the open-VIP button and reporting its exposure.
     */
    @Override
    public void attachView() {
        View user_layout = ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_layout);
        ImageView user_center_user_icon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_user_icon);

        TextView user_center_sign = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_sign);
        View user_center_read_time_ll = ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_read_time_ll);
        TextView user_center_username_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_username_tv);

        ImageView user_center_sex = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_sex);
        ImageView user_center_month_img = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_month_img);
        TextView user_center_vip_level_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_vip_level_tv);

        TextView read_time_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.read_time_tv);
        TextView praise_count_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.praise_count_tv);
        TextView read_book_count = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.read_book_count);

        TextView open_vip_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.open_vip_tv);
        ImageView crown_image = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.crown_image);
        final Button open_vip_btn = (Button) ViewHolderUtils.findCachedView(getCardRootView(), R.id.open_vip_btn);
        View vip_area = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vip_area);
        TextView vip_privilege = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.vip_privilege);
        TextView vip_end_date = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.vip_end_date);
        KOLLayout kollayout = (KOLLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kollayout);
        RankLevelViewWithStar imgRankLevel = (RankLevelViewWithStar) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_rank_level);

        TextView unlogin_tip = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.unlogin_tip);
        // Stays false when logged out, so the stat map then reports isvip as "0".
        Boolean isMember = false;

        ImageView imgAvatarDeco = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_avatar_deco);
        if (LoginManager.isLogin()) {
            // Without parsed JSON, month state, grow level and read time come from the login user;
            // for example a total of 0 or less gives the prompt text instead of a formatted
            // duration.
            if (!dataFromJson) {
                LoginUser loginUser = LoginManager.getLoginUser();
                ReaderApplication application = ReaderApplication.getApplicationImp();
                monthState = loginUser.getMonthStatus(application.getApplicationContext());
                mGrowLevel = loginUser.getGrowLevel();
                long e = loginUser.getTotalReadTime(getEvnetListener().getFromActivity());
                if (e > 0) {
                    mReadTime = "累计阅读" + CountFormatter.formatTime(e);
                } else {
                    mReadTime = "暂无阅读时长，去畅读好书";
                }
            }
            String monthTitle;//月票的标题
            // For example a monthState of 2 selects the yellow crown and renew styling, while 0
            // selects the white crown and open styling.
            isMember = monthState == 1 || monthState == 2;//是否是会员

            // Opens the monthly feed page with mGender as the index, so the tab picked follows the
            // parsed sex value; any exception is printed and swallowed.
            vip_area.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), "uniteqqgreader://nativepage/feed/monthly?index=" + mGender, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Member styling also shows the end date taken from monthUser "endTime"; non-member
            // styling hides it.
            if (isMember) {
                int vip_textcolor = getEvnetListener().getFromActivity().getResources().getColor(R.color.vip_textcolor);
                vip_area.setBackgroundResource(R.drawable.is_member);
                crown_image.setImageResource(R.drawable.crown_yellow);
                open_vip_tv.setTextColor(vip_textcolor);
                ColorStateList csl = getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.open_vip_text_renew_sel);
                open_vip_btn.setTextColor(csl);
                open_vip_btn.setBackgroundResource(R.drawable.usercentern_renewvip_selector);
                vip_privilege.setTextColor(vip_textcolor);
                vip_end_date.setVisibility(View.VISIBLE);

                vip_end_date.setText(mMonthEndTime);

            } else {
                int color = getEvnetListener().getFromActivity().getResources().getColor(R.color.white);
                vip_area.setBackgroundResource(R.drawable.not_member);
                crown_image.setImageResource(R.drawable.crown_white);
                open_vip_tv.setTextColor(color);
                ColorStateList csl = getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.open_vip_text_open_sel);
                open_vip_btn.setTextColor(csl);
                open_vip_btn.setBackgroundResource(R.drawable.usercentern_openvip_selector);
                vip_privilege.setTextColor(color);
                vip_end_date.setVisibility(View.GONE);

            }

            // A button name sent by the server overrides the local text; otherwise the choice
            // between renew and open follows membership.
            if (!TextUtils.isEmpty(mButtonName)) {
                open_vip_btn.setText(mButtonName);
            } else {
                if (isMember) {
                    open_vip_btn.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.renew_vip));
                } else {
                    open_vip_btn.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.open_vip));
                }
            }

            // An empty server title falls back to the generic member string.
            if (!TextUtils.isEmpty(mMonthTitle)) {
                open_vip_tv.setText(mMonthTitle);
            } else {
                open_vip_tv.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.member_vip));
            }

            // Ad text is shown only when hasAd is true and the label is non-empty; each attach
            // reports one exposure, and each tap opens adQurl and reports a click with the same ad
            // id.
            if (hasAd && !TextUtils.isEmpty(mMonthAdtext)) {
                monthTitle = mMonthAdtext;
                vip_privilege.setText(monthTitle);

                vip_privilege.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {

                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), mAdurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        statItemClick("aid", String.valueOf(adid), -1);

                    }
                });

                statItemExposure("aid", String.valueOf(adid), -1);
            } else {
                // Clearing the listener keeps a reused view from firing a previous ad's click
                // after the ad is gone.
                vip_privilege.setOnClickListener(null);
                vip_privilege.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.open_member_tip));
            }
            if (mGrowLevel > 0) {
                imgRankLevel.setVisibility(View.VISIBLE);
                imgRankLevel.setLevel(mGrowLevel);
            } else {
                imgRankLevel.setVisibility(View.GONE);
            }
            changeUserGender(user_center_sex);
            DisplayUtils.setMonthIcon(monthState, user_center_month_img, false);

            // The decoration overlay is shown only when a "gift" URL was parsed and is loaded with
            // translucent options; otherwise it is hidden.
            if (!TextUtils.isEmpty(mAvatarDecoUrl)) {
                imgAvatarDeco.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mAvatarDecoUrl, imgAvatarDeco, ImageOptionsProvider.getInstance().getTranslucentOptions());
            } else {
                imgAvatarDeco.setVisibility(View.GONE);
            }
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(LoginManager.getLoginUser().getAvatarUrl(), user_center_user_icon, ImageOptionsProvider.getInstance().getProfileAvatarOptions());
            user_center_month_img.setVisibility(View.VISIBLE);
            user_center_vip_level_tv.setText("VIP" + mVipLevel);
            user_center_vip_level_tv.setVisibility(View.VISIBLE);
            praise_count_tv.setText(mPraiseNum);
            read_time_tv.setText(mReadTime);
            read_book_count.setText(readBookNum);
            user_center_username_tv.setText(LoginManager.getLoginUser().getNickName());
            // Login types 2 and 50 each get a trailing icon, with 8dp and 4dp padding; bounds must
            // be set because setCompoundDrawables draws with the drawable's own bounds, and other
            // types clear the icon a reused view might still carry.
            if (LoginManager.getLoginUser().getLoginType() == 2) {
                Drawable vIcon = ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.wechat_icon);
                int padding = DisplayUtils.dip2px(8.0F);
                vIcon.setBounds(0, 0, vIcon.getIntrinsicWidth(), vIcon.getIntrinsicHeight());
                user_center_username_tv.setCompoundDrawablePadding(padding);
                user_center_username_tv.setCompoundDrawables(null, null, vIcon, null);
            } else if (LoginManager.getLoginUser().getLoginType() == 50) {
                Drawable vIcon = ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.qidian_icon);
                int padding = DisplayUtils.dip2px(4.0F);
                vIcon.setBounds(0, 0, vIcon.getIntrinsicWidth(), vIcon.getIntrinsicHeight());
                user_center_username_tv.setCompoundDrawablePadding(padding);
                user_center_username_tv.setCompoundDrawables(null, null, vIcon, null);
            } else {
                user_center_username_tv.setCompoundDrawables(null, null, null, null);
            }
            // Both branches make the sign visible; an empty signature shows the edit-profile
            // prompt instead of blank text.
            if (TextUtils.isEmpty(mSign)) {
                user_center_sign.setVisibility(View.VISIBLE);
                user_center_sign.setText("编辑个人资料");

            } else {
                user_center_sign.setVisibility(View.VISIBLE);
                user_center_sign.setText(mSign);
            }
            // A tap opens the profile editor with origin 2 and reports a "motto" click under the
            // current user type.
            user_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goUserInfoEditActivity(2);
                    StatReporter.reportClicked("pn_mine", HostUserCenterInfoCard.getUserType(), "motto", null, null, null);

                    StatProxy.onClick(v);
                }
            });

            // The KOL layout is null-checked here, and is filled from the raw "kols" string at
            // index 0 only when that string is non-empty.
            if (!TextUtils.isEmpty(mKols) && kollayout != null) {
                kollayout.setVisibility(View.VISIBLE);
                kollayout.setData(mKols, 0);
            } else if (kollayout != null) {
                kollayout.setVisibility(View.GONE);
            }
            unlogin_tip.setVisibility(View.GONE);
            user_center_sign.setVisibility(View.VISIBLE);
            user_center_read_time_ll.setVisibility(View.VISIBLE);
        } else {
            // The logged-out layout hides every user-specific widget, shows the login tip and
            // default avatar, and forces the white non-member styling, because a reused view may
            // still hold a logged-in state.
            vip_area.setBackgroundResource(R.drawable.not_member);
            unlogin_tip.setVisibility(View.VISIBLE);
            user_center_sign.setVisibility(View.GONE);
            user_center_read_time_ll.setVisibility(View.GONE);
            vip_end_date.setVisibility(View.GONE);
            user_center_vip_level_tv.setVisibility(View.GONE);
            user_center_sex.setVisibility(View.GONE);
            user_center_month_img.setVisibility(View.GONE);
            kollayout.setVisibility(View.GONE);
            imgRankLevel.setVisibility(View.GONE);
            user_center_user_icon.setImageResource(R.drawable.user_center_default_user_icon);
            crown_image.setImageResource(R.drawable.crown_white);
            vip_privilege.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.white));
            ColorStateList csl = getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.open_vip_text_open_sel);
            open_vip_btn.setTextColor(csl);
            open_vip_btn.setBackgroundResource(R.drawable.usercentern_openvip_selector);

            open_vip_tv.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.white));
            user_center_username_tv.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.login_btn));
            // The header and VIP area share one listener that installs nextTask on the activity
            // before starting login; the activity must be a ReaderBaseActivity for the cast to
            // hold.
            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ((ReaderBaseActivity) getEvnetListener().getFromActivity()).mLoginNextTask = nextTask;
                    ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();

                }
            };
            user_layout.setOnClickListener(clickListener);
            vip_area.setOnClickListener(clickListener);
        }

        // The login and membership flags are fixed when attach runs; the click listener captures
        // this map, so a later click reports these attach-time values.
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("islogin", LoginManager.isLogin() ? "1" : "0");
        map.put("isvip", (isMember ? "1" : "0"));
        // When logged in, the tap opens VIP payment directly; otherwise it starts login with
        // request 3012, so VIP payment opens only after a successful login. The click stat uses
        // the button text as it is when tapped.
        open_vip_btn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (LoginManager.isLogin()) {
                    toVipOpen();
                    RDM.stat("profile_open_vip", null, ReaderApplication.getApplicationImp());
                } else {
                    loginWithTask(3012);
                }
                statItemClick(open_vip_btn.getText().toString(), null, null, -1, map);
            }
        });

        // Reports exposure under the button text chosen above, such as the server button name or
        // the renew or open string.
        statItemExposure(open_vip_btn.getText().toString(), null, null, -1, map);

    }

    /**
     * Opens VIP payment through the JS pay bridge, then records the event in three stat channels.
     */
    private void toVipOpen() {
        new JSPay(getEvnetListener().getFromActivity()).openVip();
        RDM.stat("event_D6", null, getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().commit("event_D6", null);
        CommStat.statEvent(5, 3);
    }

    /**
     * Replaces the activity's pending login task and starts login; on result code 1, request 3012
     * leads to VIP payment and 3001 to the account page, and every other result or request does
     * nothing.
     */
    private void loginWithTask(final int requestCode) {
        LoginCallback2 c = new LoginCallback2() {
            @Override
            public void onLoginResult(int resultCode) {
                switch (resultCode) {
                    case 1:
                        if (requestCode == 3012) {
                            toVipOpen();
                        } else if (requestCode == 3001) {
                            toMyAccount();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).mLoginNextTask = c;
        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
    }

    /**
     * The slide transition is set before startActivity so it applies to the account page launch.
     */
    private void toMyAccount() {
        Intent intent = new Intent();
        intent.setClass(getEvnetListener().getFromActivity(), ProfileAccountActivity.class);
        AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getEvnetListener().getFromActivity().startActivity(intent);
    }

    /**
     * Appends one space to the text and puts the arrow drawable span on that last character; for
     * example "abc" becomes "abc " with the span over index 3 to 4. The alpha 255 * 0.8 is
     * truncated to 204, and mutate stops the change from reaching other users of the same
     * drawable.
     */
    private SpannableString addTailIcon(final String msg) {
        SpannableString m = new SpannableString(msg + " ");
        Drawable drawable = getEvnetListener().getFromActivity().getResources().getDrawable(R.drawable.user_center_intro_arrows);
        try {
            drawable.mutate().setAlpha((int) (255 * 0.8));
        } catch (Exception e) {
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        EmotionParser.EmotionSpan drawableSpan =
                new EmotionParser.EmotionSpan(drawable);
        m.setSpan(drawableSpan, m.length() - 1, m.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    /**
     * Does nothing when there is no login user; otherwise it packs the parsed profile into
     * UserEditorInfo and opens the editor with request code 1008.
     */
    private void goUserInfoEditActivity(int origin) {

        LoginUser loginUser = LoginManager.getLoginUser();
        if (loginUser != null) {
            Bundle bundle = new Bundle();
            UserEditorInfo info = new UserEditorInfo();
            info.setUserId(loginUser.getUserId());
            info.setNickName(loginUser.getNickName());
            info.setAvatarUrl(checkingUserIcon);
            info.setGender(mGender);
            info.setSignature(mSign);
            info.setAvatarState(checkStatus);
            info.setNameLockDays(renameRemainDay);
            bundle.putParcelable("key_user_info", info);
            bundle.putInt("origin", origin);
            JumpUtil.goEditUserInfo(getEvnetListener().getFromActivity(), bundle, new JumpActivityParameter().setRequestCode(1008));
        }
    }


    /**
     * String.valueOf turns a null mSign into "null", so it compares unequal to a real signature.
     * An empty new signature is stored as-is, but the view shows the placeholder string with the
     * tail icon.
     */
    public void onReceiveNewUserInfo(UserEditorInfo userEditorInfo) {
        try {
            if (userEditorInfo == null) {
                return;
            }
            boolean needReSaveData = false;
            if (!String.valueOf(mSign).equals(userEditorInfo.getSignature())) {
                String sign = userEditorInfo.getSignature();
                mSign = sign;
                if (TextUtils.isEmpty(sign)) {
                    sign = ReaderApplication.getApplicationImp().getString(R.string.user_center_none_signature);
                }

                TextView user_center_sign = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_sign);
                if (user_center_sign != null) {
                    user_center_sign.setText(addTailIcon(sign));
                }
                needReSaveData = true;
            }
            // Compares the login user's nickname with the edited one; the view is refreshed from
            // the login user's nickname only when that is non-empty.
            if (!String.valueOf(LoginManager.getLoginUser().getNickName()).equals(userEditorInfo.getNickName())) {
                TextView user_center_username_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_username_tv);
                if (!TextUtils.isEmpty(LoginManager.getLoginUser().getNickName())) {
                    user_center_username_tv.setText(LoginManager.getLoginUser().getNickName());
                }
                needReSaveData = true;
            }
            // Save-back runs only when the signature or nickname changed; failures are printed
            // there, and any other exception in this method is swallowed.
            if (needReSaveData) {
                try {
                    doReSave();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Ignores the JSON and keys the card stats on the monthUser position.
     */
    @Override
    protected void analysisStatData(JSONObject json) {
        mCardStatInfo = new ClassStatInfo(String.valueOf(position));
    }

    /**
     * Returns the parsed "background" value, or null if parseData has not run.
     */
    public String getUserCenterBg() {
        return userCenterBg;
    }


    /**
     * Writes the current nickname and signature back into the cached card JSON; putOpt skips a key
     * whose value is null.
     */
    @Override
    public boolean reSaveDataBuild(JSONObject jsonObject) throws JSONException {
        jsonObject.putOpt("nickName", LoginManager.getLoginUser().getNickName());
        jsonObject.putOpt("sign", mSign);
        return true;
    }


    /**
     * Reports the writer type only when someone is logged in and the last parsed payload marked an
     * author.
     */
    public static String getUserType() {
        return (LoginManager.isLogin() && isAuthor) ? "pn_mine_writer" : "pn_mine_user";
    }

    /**
     * 显示用户性别图标
     */
    private void changeUserGender(ImageView view) {
        // Sex 0 shows the male icon and 1 the female icon; any other value hides the view.
        if (mGender == 0) {
            view.setImageResource(R.drawable.user_center_male_icon);
            view.setVisibility(View.VISIBLE);
        } else if (mGender == 1) {
            view.setImageResource(R.drawable.user_center_female_icon);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

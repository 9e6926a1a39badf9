/*
 * A card at the top of the monthly-membership page that shows the user's membership status, a
 * rotating advertising banner, a bubble tip, three tab buttons and a gift-claim button. parseData
 * fills the card's fields from the server JSON, and attachView turns them into views, so parseData
 * must run first. attachView calls judgeUserStatus before updateViews because updateViews reads
 * the userStatus it sets. All requests to the hosting page go through
 * getEvnetListener().doFunction as Bundles keyed by "function_type". The gift claim runs as a
 * TaskScheduler task, and its callback posts every toast, view change and dialog through mHandler.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.OpenVipObtainGiftTask;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.item.BannerItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.CirclePageIndicator;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.HeadViewPager;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.dialog.GiftRewardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on PayMonthGuide, which supplies the profile views, login handling, statistics helpers
 * and the setLoginInfo/setUnloginInfo hooks that this class overrides.
 */
public class MonthTabUserInfoAndBannerCard extends PayMonthGuide
{

    public MonthTabUserInfoAndBannerCard(BaseNativePage baseNativePage)
    {
        super(baseNativePage, "MonthAreaUserInfoCard");
    }

    /**
     * The three INDEX_TAB_* values are what the tab buttons send under "INDEX_SWITCH_TAB" in their
     * function_type 14 bundles.
     */
    public static final int INDEX_TAB_BOY = 0;

    public static final int INDEX_TAB_GIRL = 1;

    public static final int INDEX_TAB_PUBLIC = 2;
    public static final String TAG = "MonthAreaUserInfoCard";
    /**
     * Bubble text taken from openButtonAd.title in parseData, and reset to null when that object
     * is absent. A non-empty value both shows the bubble and allows bubbleExposure to report it.
     */
    private String openBtnTip = null;
    private String bubbleAdId;
    /**
     * The "cid" of bannerAd. When it is non-empty, analysisStatData builds the card's
     * ClassStatInfo from it.
     */
    private String bannerId;
    private int topOffset;
    /**
     * Read from the top-level "vipType". A value of 1 makes judgeUserStatus set userStatus to 1
     * without checking the login state.
     */
    private int vipType;
    private RelativeLayout banner_containner_rl;

    /**
     * 用户当前的会员状态
     */
    private int userStatus;

    /**
     * getGiftStatus comes from the top level of the JSON, and optInt makes a missing key 0. Zero
     * is the state in which setLoginInfo shows the gift button to members and updateViews enables
     * claiming. A successful claim sets it to 1.
     */
    private String giftRewardInfo;
    private int getGiftStatus;
    private Button boy_btn;
    private Button girl_btn;
    private Button public_btn;

    /**
     * Bound to the main looper, so toasts and dialogs queued from the gift-task callbacks always
     * run on the main thread, whichever thread delivers the callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LoginUser userinfo;
    /**
     * Starts as the parsed "nextGetGiftTime". A successful claim replaces it only with a non-empty
     * value from the response, and it is then passed to GiftRewardDialog.
     */
    private String nextGetGiftTime;

    /**
     * Holds the parsed top-level "getStatus". The claim response handler declares its own local of
     * the same name and does not read this field.
     */
    int getStatus;
    /**
     * These four values hold the gift button's state and are set by updateViews and by a
     * successful claim. obtainStateEnable decides whether a click does anything, and
     * obtainStateStringId decides which path the click takes.
     */
    int obtainStateStringId;
    boolean obtainStateEnable;
    int titleStringId;
    boolean tipVisible;

    /**
     * Order matters here. The parent's attachView comes first so the cached views exist. The tab
     * buttons, the bubble and the banner are wired next. judgeUserStatus must run before
     * updateViews. The click listener reads obtainStateEnable and obtainStateStringId only when it
     * fires, so the values updateViews sets after registration are the ones used.
     */
    @Override
    public void attachView()
    {
        super.attachView();
        // Marks the login action so that, after login, the page is asked to reload. This is the
        // same "need_reload" flag that refreshPageData sends.
        mBindActionLogin.getExtras().putBoolean("need_reload", true);
        init3Botton();
        showOpenBtnTip();
        showAdvBanner();
        getGiftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // When claiming is disabled, for example after a claim has succeeded, the click is
                // only passed to StatProxy.
                if (obtainStateEnable)
                {
                    statClick();
                    // obtain_gift_go is set only in updateViews' non-member branch, so non-members
                    // go to the open-VIP flow and members send a claim request.
                    if (obtainStateStringId == R.string.obtain_gift_go)
                    {
                        toOpenVip();
                    }
                    else
                    {
                        ObtainGift();
                    }
                }

                StatProxy.onClick(v);
            }
        });
        judgeUserStatus();
        updateViews();
    }

    /**
     * Points the membership-intro area at the privilege web page, with the query string chosen by
     * getMonthVipStatus. Status 1 or 3 gives VIP_PRIVILEGE_URL?viptype=1&isLogin=true. Status 2
     * uses VIP2_PRIVILEGE_URL with viptype=2. Any other status gives viptype=0. A logged-out user
     * gets only isLogin=false.
     */
    private void changeListener()
    {
        getMonthvipIntroLayout().setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Any exception from the stat or the page jump is caught here, so the
                        // item-click stat and StatProxy below still run.
                        try
                        {
                            Map<String, String> params = new HashMap<String, String>(1);
                            params.put("origin2", getPrefer());
                            RDM.stat("event_C91", params, ReaderApplication.getApplicationImp());
                            if (isLogin())
                            {
                                switch (NativeMonthAreaActivity.getMonthVipStatus(getLoginUser()))
                                {
                                    case 1:
                                    case 3:
                                    {
                                        JumpUtil.openWebPage(getEvnetListener().getFromActivity(),
                                                AppConfig3.UrlConfig.VIP_PRIVILEGE_URL + "?viptype=1" + "&isLogin=true", null);
                                        break;
                                    }
                                    case 2:
                                    {
                                        JumpUtil.openWebPage(getEvnetListener().getFromActivity(),
                                                AppConfig3.UrlConfig.VIP2_PRIVILEGE_URL + "?viptype=2" + "&isLogin=true", null);
                                        break;
                                    }
                                    case 0:
                                    default:
                                    {
                                        JumpUtil.openWebPage(getEvnetListener().getFromActivity(),
                                                AppConfig3.UrlConfig.VIP_PRIVILEGE_URL + "?viptype=0" + "&isLogin=true", null);
                                    }
                                }
                            }
                            else
                            {
                                JumpUtil.openWebPage(getEvnetListener().getFromActivity(),
                                        AppConfig3.UrlConfig.VIP_PRIVILEGE_URL + "?isLogin=false", null);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        statItemClick("jump", "unique privilege", 1);

                        StatProxy.onClick(v);
                    }

                });
    }

    /**
     * Gives pressed feedback on four entry views. Alpha drops to 0.5 on ACTION_DOWN and on every
     * other action that is not UP or CANCEL, such as MOVE, and goes back to 1.0 on UP or CANCEL.
     * The listener returns false so the views' click listeners still receive the events.
     */
    private void changeUI()
    {
        View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                    default:
                        v.setAlpha(0.5f);
                }
                return false;
            }
        };
        // The view lookups and casts are wrapped so that a failure here does not stop initViews.
        try
        {
            getFullWidthButton().setOnTouchListener(onTouchListener);
            getClassifyEntranceLayout().setOnTouchListener(onTouchListener);
            getMonthvipIntroLayout().setOnTouchListener(onTouchListener);
            getMonthvipActivityLayout().setOnTouchListener(onTouchListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Re-runs initViews, which also reinstalls the touch and click listeners on the profile views.
     */
    @Override
    public void refresh()
    {
        initViews();
    }

    /**
     * Takes one of two paths depending on whether parseData produced any banner items. With items,
     * it shows the pager and indicator, hides the default image and installs a new adapter. It
     * then sends the host a function_type 18 request with all image URLs and a function_type 17
     * request with the first URL and switch_banner_update_immediately set to true. With no items,
     * it sends function_type 20 and shows the default image instead.
     */
    private void showAdvBanner()
    {
        banner_containner_rl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.banner_containner_rl);
        if (getItemList() != null && getItemList().size() > 0)
        {
            getAdvViewPager().setVisibility(View.VISIBLE);
            getAdvViewPagerIndicator().setVisibility(View.VISIBLE);
            getDefaultBannerImageView().setVisibility(View.GONE);
            final HeadViewPager headViewPager = getAdvViewPager();
            final CirclePageIndicator circlePageIndicator = getAdvViewPagerIndicator();
            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getEvnetListener().getFromActivity(), getItemList());
            headViewPager.setAdapter(bannerPagerAdapter);
            circlePageIndicator.setViewPager(headViewPager);
            Bundle bundleToBookstore = new Bundle();
            bundleToBookstore.putInt("function_type", 18);
            // The raw (List) cast lets the CardItem list be passed as a List of BannerItem. This
            // holds because parseData adds only BannerItem objects.
            bundleToBookstore.putStringArrayList("switch_banner_image_url_list", getBannerImaneUrlList((List<BannerItem>) (List) getItemList()));
            getEvnetListener().doFunction(bundleToBookstore);

            bundleToBookstore = new Bundle();
            bundleToBookstore.putInt("function_type", 17);
            bundleToBookstore.putBoolean("switch_banner_update_immediately", true);
            bundleToBookstore.putString("switch_banner_image_url", ((BannerItem) getItemList().get(0)).getImageUrl());
            getEvnetListener().doFunction(bundleToBookstore);

            // Registered on the indicator, which was bound to the pager just above. Only
            // onPageSelected has any logic.
            circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // Selecting a page restarts auto-scroll, counts an exposure and sends the host
                    // that page's image URL with update-immediately false. All of this happens
                    // only while the bound page reports its banner as scrolling.
                    if (isVisibleToUser(true))
                    {
                        bannerExposure();
                        headViewPager.startAutoScroll();
                        // 通知书城修改背景色
                        final Bundle bundleToBookstore = new Bundle();
                        bundleToBookstore.putInt("function_type", 17);
                        bundleToBookstore.putBoolean("switch_banner_update_immediately", false);
                        bundleToBookstore.putString("switch_banner_image_url", ((BannerItem) getItemList().get(position)).getImageUrl());
                        if (getEvnetListener() != null)
                        {
                            getEvnetListener().doFunction(bundleToBookstore);
                        }

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

            // On first display, auto-scroll and the exposure stat start only if the page's
            // banner-scrolling flag is already set.
            if (isVisibleToUser(false))
            {
                headViewPager.startAutoScroll();
                bannerExposure();
            }
        }
        else
        {
            Bundle bundleToBookstore = new Bundle();
            bundleToBookstore.putInt("function_type", 20);
            getEvnetListener().doFunction(bundleToBookstore);
            getAdvViewPager().setVisibility(View.GONE);
            getAdvViewPagerIndicator().setVisibility(View.GONE);
            getDefaultBannerImageView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断Banner当前是否处于滚动状态
     *
     * @param considerVisibleRegion 当前未使用
     */
    private boolean isVisibleToUser(boolean considerVisibleRegion)
    {
        MonthPage page = (MonthPage) getBindPage();
        return page.getBannerScrolling();
    }

    /**
     * Banner and bubble exposure are both gated by the same page flag.
     */
    @Override public void cardExposure()
    {
        if (isVisibleToUser(false))
        {
            bannerExposure();
            bubbleExposure();
        }
    }

    /**
     * 气泡运营位曝光统计
     */
    private void bubbleExposure()
    {
        // The bubble's exposure is sent with the index -1 and only when there is tip text.
        if (!TextUtils.isEmpty(openBtnTip))
        {
            statItemExposure("jump", "aid", bubbleAdId, -1);
        }
    }

    /**
     * 顶部图片曝光统计
     */
    private void bannerExposure()
    {
        // Reports the page currently shown. Nothing is sent when getAdvId returns null or an empty
        // string, for example when the current index is past the end of the item list. Otherwise
        // it sends event_Z613 and an item exposure at that position.
        HeadViewPager advViewPager = getAdvViewPager();
        if (advViewPager != null)
        {
            String aid = getAdvId(advViewPager.getCurrentItem());
            if (!TextUtils.isEmpty(aid))
            {
                Map<String, String> params = new HashMap<String, String>(1);
                params.put("aid", aid);
                RDM.stat("event_Z613", params, ReaderApplication.getApplicationImp());
                statItemExposure("aid", aid, advViewPager.getCurrentItem());
            }
        }
    }

    /**
     * 顶部图片点击统计
     */
    private void bannerClick()
    {
        HeadViewPager advViewPager = getAdvViewPager();
        if (advViewPager != null)
        {
            String aid = getAdvId(advViewPager.getCurrentItem());
            Map<String, String> params = new HashMap<String, String>(1);
            params.put("aid", aid);
            RDM.stat("event_Z614", params, getEvnetListener().getFromActivity());
            statItemClick("aid", aid, advViewPager.getCurrentItem());
        }
    }

    /**
     * The origin parameters are added only for a logged-in user with a LoginUser. Otherwise
     * event_C292 is sent with an empty map. origin is "1" or "0" depending on isMobileMonthVip.
     */
    @Override protected void classifyEntranceClickStat()
    {
        Map<String, String> params = new HashMap<String, String>(2);
        if (isLogin() && null != getLoginUser())
        {
            params.put("origin", (getLoginUser().isMobileMonthVip(ReaderApplication.getApplicationImp()) ? "1" : "0"));
            params.put("origin2", getPrefer());
        }

        RDM.stat("event_C292", params, ReaderApplication.getApplicationImp());

        statItemClick("jump", "monthly stacks", 0);
    }

    @Override protected void monthVipActivityClickStat()
    {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("origin2", getPrefer());
        RDM.stat("event_C143", params, ReaderApplication.getApplicationImp());

        statItemClick("jump", "personal activity", 2);
    }

    /**
     * 0:男生 1:女生 2:出版
     */
    private String getPrefer()
    {
        String preference;
        String actionTag = ((MonthPage) getBindPage()).getActionTag();
        if ("homepage_boy".equals(actionTag))
        {
            preference = "0";
        }
        else if ("homepage_girl".equals(actionTag))
        {
            preference = "1";
        }
        else if ("homepage_pub".equals(actionTag))
        {
            preference = "2";
        }
        else
        {
            preference = "2";
        }
        return preference;
    }

    /**
     * Only the upper bound is checked. For an index inside the list, the item's adId is returned
     * as a decimal string, for example an adId of 0 becomes "0".
     */
    private String getAdvId(int currentItem)
    {
        List<CardItem> bannerItems = getItemList();
        if (bannerItems != null && currentItem < bannerItems.size())
        {
            return String.valueOf(((BannerItem) bannerItems.get(currentItem)).getAdId());
        }
        return null;
    }

    /**
     * The bubble container and the text view are always shown or hidden together.
     */
    private void showOpenBtnTip()
    {
        TextView tipTextView = getOpenBtnTip();
        if (!TextUtils.isEmpty(openBtnTip))
        {
            tipTextView.setVisibility(View.VISIBLE);
            getBubbleContainer().setVisibility(View.VISIBLE);
            tipTextView.setText(openBtnTip);
        }
        else
        {
            getBubbleContainer().setVisibility(View.GONE);
            tipTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.card_month_area_user_info_and_banner;
    }

    /**
     * Everything about advertising is read from the adInfo object. vipType and the gift fields
     * come from the top level of jsonObject.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {
        JSONObject adInfoJson = jsonObject.optJSONObject("adInfo");
        JSONObject popAdJson = adInfoJson.optJSONObject("popAd");
        // A popAd object is parsed into MonthAreaPopDialog.AdvInfo and passed on as function_type
        // 13, with no further handling in this card.
        if (popAdJson != null)
        {
            MonthAreaPopDialog.AdvInfo info = new MonthAreaPopDialog.AdvInfo();
            info.parseData(popAdJson);
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 13);
            bundle.putSerializable("KEY_EXTRA_INFO", info);
            getEvnetListener().doFunction(bundle);
        }

        JSONObject openBtnAdInfo = adInfoJson.optJSONObject("openButtonAd");
        if (openBtnAdInfo != null)
        {
            openBtnTip = openBtnAdInfo.optString("title");
            bubbleAdId = openBtnAdInfo.optString("adId");
        }
        else
        {
            // Clearing the tip means a reload without openButtonAd hides the bubble. bubbleAdId
            // keeps its old value, but it is reported only when a tip exists.
            openBtnTip = null;
        }

        // The items are cleared before refilling, so a reload replaces the banners instead of
        // adding to them.
        getItemList().clear();
        JSONObject top = adInfoJson.optJSONObject("bannerAd");
        if (top != null)
        {
            bannerId = top.optString("cid");
            JSONArray topArray = top.optJSONArray("dataList");
            if (topArray != null)
            {
                int length = topArray.length();
                if (length > 0)
                {
                    for (int i = 0; i < length; i++)
                    {
                        try
                        {
                            JSONObject item = topArray.getJSONObject(i);
                            // optString returns "0" only when the key is missing. A present but
                            // non-numeric or empty adId makes Long.valueOf throw
                            // NumberFormatException. The per-item catch then skips that banner and
                            // continues with the next one.
                            long adId = Long.valueOf(item.optString("adId", "0"));
                            BannerItem bannerItem = new BannerItem();
                            bannerItem.parseData(item);
                            bannerItem.setQurl(item.optString("qurl"));
                            bannerItem.setAdId(adId);
                            addItem(bannerItem);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        ((MonthPage) getBindPage()).enabled = getItemList().size() > 0;

        // optInt yields 0 and optString yields "" for missing keys, so a response without
        // getGiftStatus is treated as not yet claimed.
        vipType = jsonObject.optInt("vipType");

        getGiftStatus = jsonObject.optInt("getGiftStatus");
        giftRewardInfo = jsonObject.optString("giftRewardInfo");
        nextGetGiftTime = jsonObject.optString("nextGetGiftTime");
        getStatus = jsonObject.optInt("getStatus");
        return true;
    }

    /**
     * The extra touch feedback and privilege link are installed only when the parent's profile
     * layout exists.
     */
    @Override
    public void initViews()
    {
        super.initViews();
        if (getProfileLayout() != null)
        {
            changeUI();
            changeListener();
        }
    }

    /**
     * getMonthVipStatus 1 and 2 show the end date followed by "到期" and change the button text to
     * "续费". Status 3 shows "已开通" and hides both the full-width button and the bubble text. Any
     * other status shows the open-membership prompt and always hides the gift button. In statuses
     * 1–3 the gift button is visible only while getGiftStatus is 0.
     */
    @Override
    protected void setLoginInfo(LoginUser user)
    {
        switch (NativeMonthAreaActivity.getMonthVipStatus(user))
        {
            case 1:
                getBookVipInfo().setText(user.getMonthVipEndTime(ReaderApplication.getApplicationImp()) + "到期");
                getFullWidthButton().setText("续费");
                getClassifyEntranceText().setText("免费书库");
                if (getGiftStatus == 0)
                {
                    getGiftButton().setVisibility(View.VISIBLE);
                }
                else
                {
                    getGiftButton().setVisibility(View.GONE);
                }
                break;
            case 2:
                getBookVipInfo().setText(user.getMonthVipEndTime(ReaderApplication.getApplicationImp()) + "到期");
                getFullWidthButton().setText("续费");
                getClassifyEntranceText().setText("免费书库");
                if (getGiftStatus == 0)
                {
                    getGiftButton().setVisibility(View.VISIBLE);
                }
                else
                {
                    getGiftButton().setVisibility(View.GONE);
                }
                break;
            case 3:
                getBookVipInfo().setText("已开通");
                getFullWidthButton().setVisibility(View.GONE);
                getOpenBtnTip().setVisibility(View.GONE);
                getClassifyEntranceText().setText("免费书库");
                if (getGiftStatus == 0)
                {
                    getGiftButton().setVisibility(View.VISIBLE);
                }
                else
                {
                    getGiftButton().setVisibility(View.GONE);
                }
                break;
            default:
                getBookVipInfo().setText("开通会员，尊享特权");
                getFullWidthButton().setText("开通领礼包");
                getClassifyEntranceText().setText("会员书库");
                getGiftButton().setVisibility(View.GONE);
                break;
        }
        DisplayUtils.showMonthVipIcon(user.getMonthVipType(ReaderApplication.getApplicationImp()), getBookVipimg(), false);
        // The red tip is only ever made visible here and is never hidden again by this method.
        if (AdvertisementRedPointHandler.isShowRedPoint(false))
        {
            getMonthvipUserRedTip().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every member-specific element to the logged-out state: default avatar, hidden avatar
     * decoration, hidden VIP icon, hidden gift button and the open-membership texts.
     */
    @Override
    protected void setUnloginInfo(TextView userName)
    {
        getProfileLayout().setVisibility(View.VISIBLE);
        userName.setText("请先登录");
        getAvatar().setImageDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.paymonthguide_avatar));
        ImageView imgAvatarDeco = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_avatar_deco);
        imgAvatarDeco.setVisibility(View.GONE);
        getBookVipInfo().setText("开通会员，尊享特权");
        getBookVipimg().setVisibility(View.GONE);
        getFullWidthButton().setText("开通领礼包");
        getGiftButton().setVisibility(View.GONE);
        getClassifyEntranceText().setText("会员书库");
        if (AdvertisementRedPointHandler.isShowRedPoint(false))
        {
            getNoMonthvipUserRedTip().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each of these getters looks up its view through ViewHolderUtils.findCachedView on the card's
     * root view, so they only work after the root view exists.
     */
    private TextView getOpenBtnTip()
    {
        TextView tip = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_user_info_open_tip);
        return tip;
    }

    private View getBubbleContainer()
    {
        return ViewHolderUtils.findCachedView(getCardRootView(), R.id.bubble_container_ll);
    }

    private FrameLayout getAdvContainer()
    {
        return (FrameLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.fl_adv_container);
    }

    private LinearLayout getUserInfoContainer()
    {
        return (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_user_info_container);
    }

    private LinearLayout getUserInfoLayout()
    {
        return (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_user_info);
    }

    /**
     * 用户信息区域广告Banner
     */
    private HeadViewPager getAdvViewPager()
    {
        return (HeadViewPager) ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_adv);
    }

    /**
     * Banner 指示点
     */
    private CirclePageIndicator getAdvViewPagerIndicator()
    {
        return (CirclePageIndicator) ViewHolderUtils.findCachedView(getCardRootView(), R.id.indicator_adv_vp);
    }

    private TextView getGiftButton()
    {
        return (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.get_gift_button);
    }


    private ImageView getDefaultBannerImageView()
    {
        return (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.adv_container_background_iv);
    }

    /**
     * Reads KEY_ACTIONTAG from the page arguments, not from MonthPage.getActionTag as getPrefer
     * does. A missing or unknown tag gives "".
     */
    @Override
    protected String getCategoryTitle()
    {
        String actionTag = getBindPage().getArguments().getString("KEY_ACTIONTAG");
        String title = "";
        if (!TextUtils.isEmpty(actionTag))
        {
            if ("homepage_boy".equals(actionTag))
            {
                title = "男生";
            }
            else if ("homepage_girl".equals(actionTag))
            {
                title = "女生";
            }
            else if ("homepage_pub".equals(actionTag))
            {
                title = "出版";
            }
        }
        return title;
    }

    /**
     * Uses ids 1, 2 and 3 for the three tags, compared with getPrefer's 0, 1 and 2. A missing or
     * unknown tag gives "" instead of falling back to a default.
     */
    @Override
    protected String getCategoryId()
    {
        String actionTag = getBindPage().getArguments().getString("KEY_ACTIONTAG");
        String categoryId = "";
        if (!TextUtils.isEmpty(actionTag))
        {
            if ("homepage_boy".equals(actionTag))
            {
                categoryId = "1";
            }
            else if ("homepage_girl".equals(actionTag))
            {
                categoryId = "2";
            }
            else if ("homepage_pub".equals(actionTag))
            {
                categoryId = "3";
            }
        }
        return categoryId;
    }

    /**
     * Public so the hosting page can pause the banner. Stopping is not gated by the scrolling
     * flag.
     */
    public void stopAdvBannerMoving()
    {
        final HeadViewPager headViewPager = getAdvViewPager();
        if (headViewPager != null)
        {
            headViewPager.stopAutoScroll();
        }
    }

    /**
     * Restarts auto-scroll only while the page's banner-scrolling flag is set.
     */
    public void startAdvBannerMoving()
    {
        if (isVisibleToUser(true))
        {
            final HeadViewPager headViewPager = getAdvViewPager();
            if (headViewPager != null)
            {
                headViewPager.startAutoScroll();
            }
        }
    }

    /**
     * Runs after the parent's handling, so a non-empty bannerId replaces whatever mCardStatInfo
     * the parent built.
     */
    @Override protected void analysisStatData(JSONObject jsonObject)
    {
        super.analysisStatData(jsonObject);
        if (!TextUtils.isEmpty(bannerId))
        {
            mCardStatInfo = new ClassStatInfo(bannerId);
        }
    }

    /**
     * One entry of the claim response's getGiftList, passed to GiftRewardDialog. A null object
     * leaves every field at its default.
     */
    public class GiftItem
    {
        private String name;
        private int num;
        private int type;
        private String desc;
        private String imgUrl;

        public String getName()
        {
            return name;
        }

        public int getNum()
        {
            return num;
        }

        public String getDesc()
        {
            return desc;
        }

        public String getImgUrl()
        {
            return imgUrl;
        }

        public void parseData(JSONObject dataJS)
        {
            if (dataJS != null)
            {
                name = dataJS.optString("name");
                num = dataJS.optInt("num");
                type = dataJS.optInt("type");
                desc = dataJS.optString("desc");
                imgUrl = dataJS.optString("imgUrl");
            }
        }
    }

    /**
     * Creates one rounded ImageView per item up front and reuses them for the pager's pages. It
     * keeps the list it is given, not a copy of it.
     */
    private class BannerPagerAdapter extends PagerAdapter
    {
        private List<CardItem> items = new ArrayList<CardItem>();
        private List<ImageView> imageViews = new ArrayList<ImageView>();
        private Context context;

        public BannerPagerAdapter(Context context, List<CardItem> list)
        {
            this.context = context;
            this.items = list;

            int count = list.size();

            for (int i = 0; i < count; i++)
            {
                RoundImageView imageView = new RoundImageView(context);
                // The radius and the left and right padding come from dimension resources of the
                // host activity.
                imageView.setRadius(getEvnetListener().getFromActivity().getResources().getDimensionPixelSize(R.dimen.common_banner_round_radius));
                imageView.setPadding(getEvnetListener().getFromActivity().getResources().getDimensionPixelSize(R.dimen.common_left_right_margin), 0, getEvnetListener().getFromActivity().getResources().getDimensionPixelSize(R.dimen.common_left_right_margin), 0);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageViews.add(imageView);
            }
        }

        @Override
        public int getCount()
        {
            // The count follows items, while the image views were sized when the adapter was
            // built. instantiateItem therefore checks the position against both lists.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Returns the pre-built view for the position, or null when the position is out of range.
         * Because a View can have only one parent, a view still attached elsewhere is removed from
         * that parent before it is added to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView imageView = null;
            if (position < imageViews.size() && imageViews.get(position) != null)
            {
                imageView = imageViews.get(position);

                if (position < items.size() && items.get(position) != null)
                {
                    bindImage(imageView, (BannerItem) items.get(position));
                }

                if (imageView.getParent() == null)
                {
                    container.addView(imageView);
                }
                else
                {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                    container.addView(imageView);
                }
            }

            return imageView;
        }

        /**
         * Tags the view with the item's model for statistics. The click handler first records
         * bannerClick. It then runs the qurl through URLCenter when URLCenter recognises it, and
         * otherwise falls back to the item's own doClick.
         */
        private void bindImage(ImageView imageView, final BannerItem item)
        {
            StatTags.setItemTag(imageView, item.getItemModel());
            setImage(imageView, item.getImageUrl(), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    bannerClick();

                    String qurl = item.getQurl();
                    if (URLCenter.isMatchQURL(qurl))
                    {
                        try
                        {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        item.doClick(getEvnetListener());
                    }
                    StatProxy.onClick(v);
                }
            });
        }

        /**
         * Pages are left in the container here. instantiateItem re-adds a view after detaching it
         * from any parent it still has.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }
    }

    /**
     * 判断用户的状态
     */
    private void judgeUserStatus()
    {
        if (vipType == 1)
        {
            userStatus = 1;
        }
        else
        {
            if (isLogin())
            {  //当前已登录
                userinfo = getLoginUser();
                userStatus = userinfo.getMonthVipType(ReaderApplication.getApplicationImp());
            }
            else
            {  //当前未登录
                userStatus = 0;
            }
        }
    }

    /**
     * The origin parameter carries userStatus as judgeUserStatus left it.
     */
    private void statClick()
    {
        Map<String, String> params = new HashMap<>();
        params.put("origin", String.valueOf(userStatus));
        RDM.stat("event_Z616", params, ReaderApplication.getApplicationImp());

        statItemClick("jump", "receive packs", 0);
    }

    /**
     * 初始化三个性别按钮方法
     */
    private void init3Botton()
    {
        boy_btn = (Button) ViewHolderUtils.findCachedView(getCardRootView(), R.id.boy_btn);
        girl_btn = (Button) ViewHolderUtils.findCachedView(getCardRootView(), R.id.girl_btn);
        public_btn = (Button) ViewHolderUtils.findCachedView(getCardRootView(), R.id.public_btn);
        int stroke_color = getCardRootView().getResources().getColor(R.color.text_color_c106);
        ((GradientDrawable) boy_btn.getBackground()).setStroke(2, stroke_color);
        ((GradientDrawable) girl_btn.getBackground()).setStroke(2, stroke_color);
        ((GradientDrawable) public_btn.getBackground()).setStroke(2, stroke_color);

        int select_stroke_color = getCardRootView().getResources().getColor(R.color.text_color_c301);
        if (TextUtils.equals(getPrefer(), "0"))
        {
            boy_btn.setTextColor(select_stroke_color);
            ((GradientDrawable) boy_btn.getBackground()).setStroke(2, select_stroke_color);
        } else if (TextUtils.equals(getPrefer(), "1")) {
            girl_btn.setTextColor(select_stroke_color);
            ((GradientDrawable) girl_btn.getBackground()).setStroke(2, select_stroke_color);
        } else if (TextUtils.equals(getPrefer(), "2")) {
            public_btn.setTextColor(select_stroke_color);
            ((GradientDrawable) public_btn.getBackground()).setStroke(2, select_stroke_color);
        }

        boy_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 14);
                bundle.putInt("INDEX_SWITCH_TAB", INDEX_TAB_BOY);
                getEvnetListener().doFunction(bundle);

                statItemClick("男生", "", "", -1);
                StatProxy.onClick(view);
            }
        });

        girl_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 14);
                bundle.putInt("INDEX_SWITCH_TAB", INDEX_TAB_GIRL);
                getEvnetListener().doFunction(bundle);

                statItemClick("女生", "", "", -1);
                StatProxy.onClick(view);
            }
        });
        public_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 14);
                bundle.putInt("INDEX_SWITCH_TAB", INDEX_TAB_PUBLIC);
                getEvnetListener().doFunction(bundle);

                statItemClick("出版", "", "", -1);
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * 根据用户状态，更新领取礼包相关的状态
     */
    private void updateViews()
    {
        if (1 == userStatus || 2 == userStatus)
        { //会员
            if (1 == userStatus)
            {
                titleStringId = R.string.obtain_gift_title_monthly_vip;
            }
            else
            {
                titleStringId = R.string.obtain_gift_title_yearly_vip;
            }

            if (getGiftStatus == 0)
            {
                tipVisible = true;
                obtainStateEnable = true;
                obtainStateStringId = R.string.obtain_gift_to_obtain;
            }
            else
            {
                tipVisible = true;
                obtainStateEnable = false;
                obtainStateStringId = R.string.obtain_gift_obtained;
            }
        }
        else
        {
            // 非会员
            titleStringId = R.string.obtain_gift_title_not_vip;
            tipVisible = false;
            obtainStateEnable = true;
            obtainStateStringId = R.string.obtain_gift_go;
        }
    }

    /**
     * The URLs keep item order, so index i matches banner page i.
     */
    private ArrayList<String> getBannerImaneUrlList(List<BannerItem> mTopBanners)
    {
        ArrayList<String> bannerImageUrlList = new ArrayList<>();
        for (BannerItem bannerItem : mTopBanners)
        {
            bannerImageUrlList.add(bannerItem.getImageUrl());
        }
        return bannerImageUrlList;
    }

    /**
     * Builds the claim request with its callback and queues it on TaskScheduler. Only response
     * code "0" is examined further, and its getStatus chooses between an error toast and the
     * success path.
     */
    private void ObtainGift()
    {
        OpenVipObtainGiftTask mOpenVipObtainGiftTask = new OpenVipObtainGiftTask(new ReaderTaskCallback()
        {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception)
            {
                Logger.i(TAG, "onConnectionError:" + exception.getMessage());
                // A connection failure shows the network-unavailable toast through the main-thread
                // handler.
                showErrorToast(R.string.net_not_available);
                exception.printStackTrace();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String response, long time)
            {
                Logger.i(TAG, "onConnectionRecieveData" + response);
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    //0请求成功
                    if ("0".equals(code))
                    {
                        int getStatus = jsonObject.optInt("getStatus");
                        // Statuses -4, -3, -2 and -1 each show an error toast. Any other value
                        // except 0 is ignored without a message.
                        switch (getStatus)
                        {
                            case -4:
                                showErrorToast(R.string.gift_no_left_today);
                                break;
                            case -3:
                                showErrorToast(R.string.common_net_error);
                                break;
                            case -2:
                            case -1:
                                showErrorToast(R.string.get_gift_error);
                                break;
                            case 0:
                                //正常领取
                                int monthStatus = jsonObject.optInt("monthStatus");
                                JSONArray getGiftListJS = jsonObject.optJSONArray("getGiftList");

                                String nextTime = jsonObject.optString("nextGetGiftTime");
                                if (!TextUtils.isEmpty(nextTime))
                                {
                                    nextGetGiftTime = nextTime;
                                }

                                // The card's own state is updated at once, so later clicks do
                                // nothing even before the requested reload arrives.
                                getGiftStatus = 1;

                                obtainStateEnable = false;
                                obtainStateStringId = R.string.obtain_gift_obtained;

                                final List<GiftItem> getGiftList = new ArrayList<>();
                                if (getGiftListJS != null)
                                {
                                    int length = getGiftListJS.length();
                                    for (int i = 0; i < length; i++)
                                    {
                                        GiftItem item = new GiftItem();
                                        // A list element that is not an object makes getJSONObject
                                        // throw JSONException. The outer catch then drops the
                                        // whole response, so no dialog is shown and the button is
                                        // not hidden.
                                        JSONObject dataJS = getGiftListJS.getJSONObject(i);
                                        item.parseData(dataJS);
                                        getGiftList.add(item);
                                    }
                                }
                                // On the main thread, this hides the gift button, asks the page to
                                // reload and shows the reward dialog. The dialog is shown only if
                                // an activity is still available.
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getGiftButton().setVisibility(View.GONE);
                                        refreshPageData();
                                        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null)
                                        {
                                            GiftRewardDialog mGiftRewardDialog = new GiftRewardDialog(getEvnetListener().getFromActivity(), monthStatus, getGiftList, nextGetGiftTime);
                                            mGiftRewardDialog.show();
                                        }

                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                    else
                    {
                        showErrorToast(R.string.common_net_error);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        TaskScheduler.getInstance().addTask(mOpenVipObtainGiftTask);
    }

    /**
     * Posts the toast so it can be called from task callbacks, whatever thread they run on.
     */
    private void showErrorToast(final int str_id)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), str_id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 跳转开通会员页面的方法
     */
    private void toOpenVip()
    {
        if (LoginManager.isLoggedIn())
        {
            JumpUtil.openVipPage(getEvnetListener().getFromActivity(), "by000");
        }
        else
        {
            LoginCallback2 loginCallBack = new LoginCallback2()
            {
                @Override
                public void onLoginResult(int status)
                {
                    switch (status)
                    {
                        case 1:
                            LoginUser user = getLoginUser();
                            refreshPageData();//刷新页面
                            if (isLogin())
                            {
                                int vipStatus = user.getMonthVipType(ReaderApplication.getApplicationImp());
                                if (vipStatus == 0)
                                {
                                    JumpUtil.openVipPage(getEvnetListener().getFromActivity(), "by000");
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            };
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(loginCallBack);
            activity.startLogin();
        }
    }

    /**
     * Sends function_type 4 with need_reload true, which the host uses to reload this page's data.
     */
    private void refreshPageData()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 4);
        bundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(bundle);
    }
}

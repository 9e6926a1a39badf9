/*
 * Renders a month-area card with two side-by-side items. item0 is a classify entrance whose label
 * depends on the login VIP state; item1 is an activity entry with a title, description, book count
 * and icon. parseData stores the JSON fields and turns bookCount into a grouped number. attachView
 * then gives both items equal widths, fills the texts and attaches the click handlers. The view
 * getters map PayMonthGuide's hooks onto item0 and item1, and every stat call shares
 * mCardStatInfo, whose class name is set just before each event is sent.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.statistics.StatProxy;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 包月专区 2个item的样式
 */
public class MonthArea2ItemCard extends PayMonthGuide {

    private ImageView shadow0_iv;
    private ImageView shadow1_iv;
    private ImageView activity_iv;
    private TextView item1_name_tv;
    private TextView item1_subTitle_tv;
    private TextView count_tv;
    private RelativeLayout item0_container_rl;
    private RelativeLayout item1_container_rl;
    private String title;
    private String bookCount;
    /**
     * Starts empty, which sends an activity click to the intro path. optString also yields an
     * empty string when url is missing.
     */
    private String activityUrl = "";
    private String subTitle;
    private String activityIconUrl;
    private String adId;

    private String cid;

    public MonthArea2ItemCard(BaseNativePage page) {
        super(page, " MonthArea2ItemCard");
    }

    public MonthArea2ItemCard(BaseNativePage page, String id) {
        super(page, id);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.feed_month_tab_two_item_card;
    }

    @Override
    public void attachView() {
        item0_container_rl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.item0_container_rl);
        item1_container_rl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.item1_container_rl);
        // Both containers and both shadows get the same computed width, so the two items sit side
        // by side at equal size.
        item0_container_rl.getLayoutParams().width = getItemWidth();
        item1_container_rl.getLayoutParams().width = getItemWidth();

        shadow0_iv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.shadow0_iv);
        shadow1_iv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.shadow1_iv);
        activity_iv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.activity_iv);
        shadow0_iv.getLayoutParams().width = getItemWidth();
        shadow1_iv.getLayoutParams().width = getItemWidth();
        LoginUser loginUser = getLoginUser();
        setLoginInfo(loginUser);

        item1_name_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.item1_name_tv);
        item1_subTitle_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.item1_subTitle_tv);
        count_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.count_tv);

        item1_name_tv.setText(title);
        item1_subTitle_tv.setText(subTitle);
        // bookCount holds the grouped string from parseData, so 12345 arrives as "12,345" and
        // shows as "12,345册". An empty count hides the view.
        if (!TextUtils.isEmpty(bookCount)) {
            count_tv.setText(bookCount + "册");
            count_tv.setVisibility(View.VISIBLE);
        } else {
            count_tv.setVisibility(View.GONE);
        }

        // With an empty URL, no image load is started for activity_iv.
        if (!TextUtils.isEmpty(activityIconUrl)) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(activityIconUrl, activity_iv);
        }
        View EntranceLayout = getClassifyEntranceLayout();
        // getClassifyEntranceLayout returns item0's container. The null check skips the click
        // wiring when that view is not found.
        if(EntranceLayout != null){
            EntranceLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JumpUtil.goToMonthClassify(getEvnetListener().getFromActivity(), getPrefer(), null, "1", null);
                    // The class name is cleared before this click stat, so the event is not tagged
                    // with the activity's cid.
                    mCardStatInfo.setClassName("");
                    statItemClick("会员书库", "", "", 0);
                    StatProxy.onClick(v);
                }
            });
        }

        getMonthvipActivityLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty url is executed through URLCenter; otherwise the activity intro
                // opens and its own click stat is sent. Any exception from either path or from the
                // stat is printed, and StatProxy.onClick still runs afterwards.
                try {
                    if (!TextUtils.isEmpty(activityUrl)) {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), activityUrl);
                    } else {
                        toActivityIntro();

                        monthVipActivityClickStat();
                    }
                    mCardStatInfo.setClassName(cid);
                    statItemClick("jump", "aid", adId, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                StatProxy.onClick(v);
            }
        });

        //增加本地曝光
        mCardStatInfo.setClassName(cid);
        // Exposure is recorded on each attachView and tagged with cid and adId, the same tags as
        // the item1 click.
        statItemExposure("jump", "aid", adId, 1);
    }

    @Override
    protected boolean parseData(JSONObject jsonObj) throws Exception {
        // optString yields empty strings for missing keys, so no field is null after parsing.
        title = jsonObj.optString("title");
        bookCount = jsonObj.optString("bookCount");
        subTitle = jsonObj.optString("descr");
        activityUrl = jsonObj.optString("url");
        activityIconUrl = jsonObj.optString("imageUrl");
        adId = jsonObj.optString("adId");
        cid = jsonObj.optString("cid");
        try {
            // DecimalFormat "#,###" turns 1234567 into "1,234,567". An empty or non-numeric value
            // makes Long.valueOf throw; the exception is printed and bookCount keeps its raw text,
            // so an empty count still hides count_tv.
            bookCount = formatString(Long.valueOf(bookCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsing always reports success.
        return true;
    }

    private int getItemWidth(){
        // Each item's width is AppConfig.failCount minus 32dp and 17dp, halved with integer
        // division. Where 32dp is 96px, 17dp is 51px and failCount is 1080, the width is
        // (1080-96-51)/2 = 466.
        return (AppConfig.failCount- DisplayUtils.dip2px(32.0f)-DisplayUtils.dip2px(17.0f))/2 ;
    }

    @Override
    protected void setLoginInfo(LoginUser loginUser) {
        int loginVipState = NativeMonthAreaActivity.getLoginVipState(loginUser);
        // VIP states 1, 2 and 3 label the entrance "免费书库"; any other state labels it "会员书库".
        switch (loginVipState) {
            case 1:
            case 2:
            case 3:
                getClassifyEntranceText().setText("免费书库");
                break;
            default:
                getClassifyEntranceText().setText("会员书库");
                break;
        }

        // This method only ever makes the red tip visible; it never hides it.
        if (AdvertisementRedPointHandler.isShowRedPoint(false)) {
            getMonthvipUserRedTip().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected TextView getClassifyEntranceText() {
        return (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.item0_name_tv);
    }

    @Override
    protected View getClassifyEntranceLayout() {
        return ViewHolderUtils.findCachedView(getCardRootView(), R.id.item0_container_rl);
    }

    @Override
    protected View getMonthvipUserRedTip() {
        return ViewHolderUtils.findCachedView(getCardRootView(), R.id.activity_redtip);
    }

    @Override
    protected View getNoMonthvipUserRedTip() {
        return ViewHolderUtils.findCachedView(getCardRootView(), R.id.monthvip_activity_redtip);
    }

    @Override
    protected View getMonthvipActivityLayout() {
        return ViewHolderUtils.findCachedView(getCardRootView(), R.id.item1_container_rl);
    }

    private String getPrefer() {
        // The cast requires the bound page to be a MonthPage. Tags map as follows: homepage_boy
        // gives "1", homepage_girl gives "2", and homepage_pub or any other tag gives "3".
        String tag = ((MonthPage)getBindPage()).getActionTag();
        if ("homepage_boy".equals(tag)) {
            return "1";
        } else if ("homepage_girl".equals(tag)) {
            return "2";
        } else if ("homepage_pub".equals(tag)) {
            return "3";
        }
        return "3";
    }

    private String formatString(long count) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(count);
    }

    @Override
    protected void analysisStatData(JSONObject data) {
        super.analysisStatData(data);
        // After the parent has handled the data, mCardStatInfo is replaced with a ClassStatInfo
        // whose class name starts empty. attachView and the click handlers set the class name
        // before each stat call.
        mCardStatInfo = new ClassStatInfo("");
    }
}

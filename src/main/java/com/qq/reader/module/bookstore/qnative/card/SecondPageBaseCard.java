/*
 * Base for secondary-page cards that share a unified title bar. parseData reads the title,
 * subtitle, "more" type and target qurl from the card JSON, and setTitleView and setMoreView then
 * push these into the title view found under the card root. The more type picks the right-hand
 * action: type 1 opens mMoreQUrl, type 2 calls refresh for a local reload, and type 0 hides that
 * part. Clicks and exposures are both reported through the stat helpers.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public abstract class SecondPageBaseCard extends BaseCard {

    public static final String JSON_PAGE_SEX = "page_sex";
    /**
     * 不显示
     */
    public static final int MORE_NONE = 0;
    /**
     * 显示：更多。点击跳转到全部页面
     */
    public static final int MORE_TRUE = 1;
    /**
     * 显示：换一批。点击无跳转，本地刷新
     */
    public static final int MORE_CHANGE = 2;

    /**
     * card 标题
     */
    protected static final String JSON_KEY_TITLE = "title";
    /**
     * 副标题
     */
    protected static final String JSON_KEY_PUSH_NAME = "pushName";
    /**
     * 更多类型（"更多"，"换一批"）
     */
    protected static final String JSON_KEY_MORE_ACTION = "more";
    /**
     * 请求“更多”目标地址
     */
    protected static final String JSON_KEY_MORE_QURL = "qurl";
    /**
     * 列表数据的 json key
     */
    protected static final String JSON_KEY_LIST = "list";

    protected long mDis;
    /**
     * 卡片标题
     */
    protected String mTitle;
    /**
     * 卡片副标题
     */
    protected String mPushName;
    /**
     * 更多类型（"更多"，"换一批"）
     */
    protected int mMoreType;
    /**
     * 请求“更多”目标地址
     */
    protected String mMoreQUrl;

    public SecondPageBaseCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
        //初始化展示数量
        mDispaly = displayCount();

    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        mTitle = jSONObject.optString(JSON_KEY_TITLE);
        mPushName = jSONObject.optString(JSON_KEY_PUSH_NAME);
        // optInt gives 0 when "more" is absent or not numeric, which is MORE_NONE, so the right
        // part is hidden.
        mMoreType = jSONObject.optInt(JSON_KEY_MORE_ACTION);
        mMoreQUrl = jSONObject.optString(JSON_KEY_MORE_QURL);
        setCategoryType(jSONObject.optInt("catetype"));

        // Returns false whatever the JSON holds, even though the header fields above are still
        // set.
        return false;
    }

    /**
     * 设置标题部分显示出来
     */
    protected void setTitleView() {
        UnifyCardTitle titleView = getCardTitle();
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTitle(mTitle);
            titleView.setSubTitle(mPushName);
        }
    }

    /**
     * 设置更多跳转文字
     */
    protected void setMoreView() {
        setMoreView(null);
    }

    protected void setMoreView(String value) {
        // mMoreType is read when the click happens, not when the listener is built, so a later
        // parse that changes the type changes what the click does; any other type only sends the
        // click report.
        final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMoreType) {
                    case MORE_TRUE:
                        doMoreClick();
                        break;
                    case MORE_CHANGE:
                        refresh();
                        break;
                }
                StatProxy.onClick(v);
            }
        };
        UnifyCardTitle titleView = getCardTitle();
        if (titleView != null) {
            // Any positive type shows the right part. A non-empty value is shown as text in place
            // of an icon; with no value, type 1 gets the look-more icon and type 2 gets the
            // refresh icon. A type of 3 would also get the refresh icon, but its click only
            // reports.
            if (mMoreType > MORE_NONE) {
                titleView.setRightPartVisibility(View.VISIBLE);
                titleView.setRightIconClickListener(mOnClickListener);
                if (!TextUtils.isEmpty(value)) {
                    titleView.setRightText(value);
                } else if (mMoreType == MORE_TRUE) {
                    titleView.setRightIconLookMore();
                } else {
                    titleView.setRightIconRefresh();
                }
                // Exposure is reported every time this runs with the right part shown.
                StatMoreTypeExposure(mMoreType);
            } else {
                titleView.setRightPartVisibility(View.GONE);
            }
        }
    }

    protected void doMoreClick() {
        // Any exception from the stat call or the URL jump is printed and swallowed, so the click
        // does not propagate it.
        try {
            UnifyCardTitle titleView = getCardTitle();
            if (titleView != null) {
                // The report uses the right-hand text currently shown, empty extra fields and
                // position -1, and it is sent before the jump.
                statItemClick(titleView.getRightTextValue(), "", "", -1);
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), mMoreQUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // The base refresh runs first, and then the same report as in doMoreClick is sent, so any
        // call to refresh reports, not only the title click.
        super.refresh();
        UnifyCardTitle titleView = getCardTitle();
        if (titleView != null) {
            statItemClick(titleView.getRightTextValue(), "", "", -1);
        }
    }

    protected UnifyCardTitle getCardTitle() {
        View view = ViewHolderUtils.findCachedView(getCardRootView(), getCardTitleId());
        // Returns null when the id finds no view or finds a view of another type; every caller in
        // this class checks for null.
        return view instanceof UnifyCardTitle ? (UnifyCardTitle) view : null;
    }

    /**
     * A subclass can override this to point at a different title view.
     */
    protected int getCardTitleId() {
        return R.id.layout_card_title;
    }

    /**
     * Unlike getCardTitle, this casts directly, so a view of another type under this id throws
     * ClassCastException, while a missing view comes back as null.
     */
    protected CardMoreView getMoreView() {
        return (CardMoreView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_moreaction);
    }

    protected boolean isShowColumn() {
        // For example, with displayCount 1 this is true once there is one item; a subclass with
        // displayCount 4 and three items gets false.
        return getItemListSize() >= displayCount();
    }

    protected int displayCount() {
        return 1;
    }

    protected int getItemListSize() {
        return getItemList() == null ? 0 : getItemList().size();
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The stat info and the column id both come from the same "cid"; a null object leaves
            // the earlier values as they were.
            mCardStatInfo = new ClassStatInfo(jsonObject.optString("cid"));
            setColumnId(jsonObject.optString("cid"));
        }
    }

    protected void StatMoreTypeExposure(int moreType) {
        // Any type other than MORE_TRUE is labelled "exchange".
        statItemExposure(moreType == MORE_TRUE ? "more" : "exchange", null, -1);
    }

}

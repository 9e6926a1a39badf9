/*
 * Builds a tabbed card for the month page. parseData turns the JSON dataList into one VipZoneItem
 * per tab, and each tab holds book, comic or audio items chosen by its subType. attachView then
 * works out the user's membership status, wires the title icon and the bottom bar, and fills a
 * three-slot content area for the selected tab. A horizontal RecyclerView of tabs drives the card:
 * a tab click swaps that tab's items into the base item list, rebuilds the content view and
 * recomputes the bottom bar from the months left before the membership end date. The fill methods
 * store the shown ids and the tab's subType in fields that the exposure and click statistics read
 * later, so the statistics describe whatever was filled last. Limited-free slots carry a claim
 * button that runs a network task and sets the button label from the server's result code.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.LimitTimeFreeBuyTask;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.ButtonItem;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.module.bookstore.qnative.card.widget.VIPEnjoyZoneTabView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.item.ChapterListItem;
import com.qq.reader.module.bookstore.qnative.item.LimitedFreeItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.module.bookstore.qnative.view.HorizontalRecyclerView;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.feed.card.view.FeedMonthVIPEnjoyBottom;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.RoundTagView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ColCard_Books to reuse its single item list (getItemList/addItem), mRefreshIndex,
 * mDispaly and initRandomItem. Each tab copies its own items into that one list before it is
 * drawn, so only one tab's items are live at a time.
 */
public class VIPEnjoyZoneCard extends ColCard_Books
{
    private static final String TAG = "VIPEnjoyZoneCard";
    /**
     * Set by the caller. getBookCoverType maps 3 to the alternate cover type and every other value
     * to the default. fillViewType2 also hides the status tag when this is 3.
     */
    private int preferType;
    private LoginUser userinfo;
    private LinearLayout ll_vip_enjoy_zone_content = null;
    private View currentContentView = null;
    private FeedMonthVIPEnjoyBottom moreView;
    private Button concept_more_button;
    private TabAdapter adapter = null;
    private List<VipZoneItem> vipEnjoyZoneItemList = new ArrayList<VipZoneItem>();
    /**
     * Items actually placed in the three slots. Each fill method rebuilds this list and
     * itemExposure reads it again, so it must match the screen.
     */
    private List<CardItem> displayItemList = new ArrayList<CardItem>();
    /**
     * True after parseData or setRefresh(true). While it is true, attachView builds a fresh
     * TabAdapter, which selects the first tab again, and setItemList runs initRandomItem for a
     * subType 1 tab. attachView clears it once the card is drawn, so later tab switches keep the
     * server order.
     */
    private boolean isRefresh = true;
    /**
     * Action of the title's right icon, set by updateBottomView from the selected tab:
     * JUMP_MORE_VIP for subType 1, 2 for subType 2, and 3 for subTypes 3 to 5. The listener reads
     * it at click time.
     */
    private int jumpDirection;
    /**
     * Action of the bottom bar: 0 opens the membership page and 1 opens the renewal flow for
     * months. updateBottomView writes it only in the branches that also set the bottom text.
     */
    private int mBottomJumpDirection;
    private int mTopShowMore;
    private String mTopQurl;
    private String mTopDesc;
    /**
     * Renewal length for the bottom bar, derived in updateBottomView from the months left. It is
     * kept in a field because the bottom-bar click listener reads it later.
     */
    private int months;
    private int vipType;
    /**
     * Written by judgeUserStatus. Value 1 takes the months-left branches, 2 disables the bottom
     * bar, and 0 or any other value gets the non-member text. It is also passed to every tab view
     * on bind.
     */
    private int userStatus;
    /**
     * SubType of the tab whose content is on screen. fillContentView writes it last, so the
     * title-icon refresh action can refill the same view with the right tag.
     */
    private int currentSubType;
    
    /**
     * Value of jumpDirection that makes the title icon open the membership help page.
     */
    private static final int JUMP_MORE_VIP = 5;
    private String bidString; // 用于记录tab页的item
    private String originStringForCard; // 作用于整个卡片的统计
    private String originStringForTab; // 用于记录tab页的统计id

    /**
     * preferType must be set here, before parseData runs, because parseData calls getBookCoverType
     * while it builds items.
     */
    public VIPEnjoyZoneCard(BaseNativePage page, int preferType, int vipType)
    {
        super(page, TAG);
        this.preferType = preferType;
        this.vipType = vipType;
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.localstore_card_vip_enjoy;
    }

    /**
     * Replaces the tab list from the server JSON and returns true. The list is cleared first, so a
     * throw part-way through leaves only the tabs parsed so far. A tab whose list is missing or
     * empty is still added, with its items left null.
     */
    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception
    {
        mServerTitle = jsonObject.optString("title", null);
        
        mTopShowMore = jsonObject.optInt("topShowMore", 0);
        mTopQurl = jsonObject.optString("topQurl", null);
        mTopDesc = jsonObject.optString("topDesc", null);

        // optInt gives 0 when mcid is absent or not numeric, so after parsing this is a digit
        // string such as "0" and never empty.
        originStringForCard = String.valueOf(jsonObject.optInt("mcid"));
        
        JSONArray dataListJSONArray = jsonObject.optJSONArray("dataList");
        // The list is cleared rather than reassigned because a TabAdapter built earlier holds this
        // same list object.
        vipEnjoyZoneItemList.clear();
        if (dataListJSONArray != null)
        {
            int subCount = dataListJSONArray.length();
            for (int i = 0; i < subCount; i++)
            {
                JSONObject itemObj = dataListJSONArray.getJSONObject(i);
                // The constructor gets null because the tab's stat id comes afterwards from
                // setCardId2.
                VipZoneItem item = this.new VipZoneItem(null);
                item.setCardId2(itemObj.optString("cid", ""));
                item.setTitle(itemObj.optString("title", ""));
                item.setBottomDesc(itemObj.optString("bottomDesc", ""));
                item.setBottomQurl(itemObj.optString("bottomQurl", ""));
                item.setBottomShowMore(itemObj.optInt("bottomShowMore", 0));
                item.setSubType(itemObj.optInt("subType", 0));
                List<CardItem> items = new ArrayList<CardItem>();
                
                JSONArray tabBookList = null;
                // SubType 4 reads its items from comicList; every other subType reads bookList.
                if (item.getSubType() == 4)
                {
                    if (itemObj.optJSONArray("comicList") != null)
                    {
                        tabBookList = itemObj.optJSONArray("comicList");
                    }
                }
                else
                {
                    if (itemObj.optJSONArray("bookList") != null)
                    {
                        tabBookList = itemObj.optJSONArray("bookList");
                    }
                }
                
                // When the tab has no usable list, setItems is skipped and the tab keeps null
                // items, which setItemList treats as empty.
                if (tabBookList != null && tabBookList.length() > 0)
                {
                    CardItem item0 = null;
                    int length = tabBookList.length();
                    for (int j = 0; j < length; j++)
                    {
                        if (item.getSubType() == 1)
                        {
                            // The item class follows the subType: 1 builds LimitedFreeItem with an
                            // action button, 5 AudioBookItem, 4 ChapterListItem sized to the C73
                            // cover dimensions, and any other value BookItem. The fill method
                            // later chosen by getTagByType casts to the matching class, so these
                            // must stay in step.
                            item0 = new LimitedFreeItem();
                            item0.parseData(tabBookList.getJSONObject(j));
                            ((LimitedFreeItem) item0).setupActionButton(8, getBookCoverType());
                        }
                        else if (item.getSubType() == 5)
                        {
                            item0 = new AudioBookItem();
                            item0.parseData(tabBookList.getJSONObject(j));
                        }
                        else if (item.getSubType() == 4)
                        {
                            item0 = new ChapterListItem();
                            item0.parseData(tabBookList.getJSONObject(j));
                            Resources resource = ReaderApplication.getApplicationImp().getResources();
                            ((ChapterListItem) item0).setRange(resource.getDimensionPixelSize(R.dimen.book_cover_C73_width),
                                    resource.getDimensionPixelSize(R.dimen.book_cover_C73_height));
                            ((ChapterListItem) item0).fillCard(7, getBookCoverType());
                        }
                        else
                        {
                            item0 = new BookItem();
                            item0.parseData(tabBookList.getJSONObject(j));
                            ((BookItem) item0).initViewModel(3, getBookCoverType());
                        }
                        if (item.getSubType() == 5)
                        {
                            // The play count is optional. An empty or absent num keeps the item's
                            // default, "12000" becomes 12000L, and a non-numeric value throws
                            // NumberFormatException out of parseData.
                            String numString = tabBookList.getJSONObject(j).optString("num");
                            if (!TextUtils.isEmpty(numString))
                            {
                                ((AudioBookItem) item0).setPlayCount(Long.parseLong(numString));
                            }
                        }
                        items.add(item0);
                    }
                    
                    item.setItems(items);
                }
                // Every element of dataList yields a tab, so the tab count equals the JSON array
                // length.
                vipEnjoyZoneItemList.add(item);
            }
        }
        // Marks the new data so the next attachView rebuilds the tab adapter instead of reusing
        // the old one.
        isRefresh = true;
        Logger.i(TAG, "vipEnjoyZoneItemList.size(): " + vipEnjoyZoneItemList.size());
        return true;
    }

    /**
     * Returns at once for an empty tab list, so the drawing code below can assume at least one tab
     * exists.
     */
    @Override
    public void attachView()
    {
        if (vipEnjoyZoneItemList == null || vipEnjoyZoneItemList.size() == 0)
            return;
        // Three slots are shown per tab. The fill loops and itemExposure stop at this count.
        mDispaly = 3;
        
        // The order matters. userStatus must be known before any tab or bottom bar is drawn.
        // initBottomView must assign moreView and concept_more_button before initContentViews
        // calls updateBottomView, which writes to both.
        judgeUserStatus();
        initTitleView();
        initBottomView();
        initContentViews();

        // Exposure runs after the fill so that bidString, originStringForTab and displayItemList
        // describe what is on screen. isRefresh is cleared afterwards, so later redraws reuse the
        // adapter and its selection.
        cardExposure();
        isRefresh = false;
    }
    
    /**
     * Reports only when isVisibleToUser(false) holds, which reduces to the bound MonthPage's
     * banner-scrolling flag. It sends the card event first. Once a fill has recorded a tab, it
     * also sends a tab event and the selected tab's column exposure, and it finishes with per-item
     * exposure.
     */
    @Override
    public void cardExposure()
    {
        if(isVisibleToUser(false)){
            Map<String, String> item = new HashMap<String, String>(3);
            if (!TextUtils.isEmpty(bidString))
            {
                item.put("bid", bidString);
            }
            if (!TextUtils.isEmpty(originStringForCard))
            {
                item.put("origin", originStringForCard);
            }
            // origin2 is the channel code from getPrefer; for example, "1" for the girl home page.
            item.put("origin2", getPrefer());
            
            RDM.stat("event_Z626", item, ReaderApplication.getApplicationImp());
            
            // tab栏曝光打点
            if (!TextUtils.isEmpty(originStringForTab))
            {
                // A copy of the card map with origin replaced, so the two events share bid and
                // origin2 but differ in origin.
                Map<String, String> tab = new HashMap<String, String>(item);
                tab.put("origin", originStringForTab); // 用于记录tab页的统计id
                RDM.stat("event_Z628", tab, ReaderApplication.getApplicationImp());
                
                // originStringForTab is set only by fill code that runs after adapter is assigned,
                // so adapter is non-null here. An out-of-range selection returns early and also
                // skips itemExposure.
                int selected = adapter.getSelectedIndex();
                if (selected >= vipEnjoyZoneItemList.size()) {
                    return;
                }
                VipZoneItem itemInner = vipEnjoyZoneItemList.get(selected);
                if (!TextUtils.isEmpty(itemInner.getCardId2()))
                {
                    // Points the column stat info at the selected tab's cid before column exposure
                    // is reported.
                    mCardStatInfo = new ClassStatInfo(itemInner.getCardId2());
                    statColumnExposure();
                }
            }
            itemExposure();
        }
        
        
    }
    
    /**
     * Called from a slot's click handler after that handler stores the slot's own bid and tab. The
     * click events therefore carry a single id, while exposure carries the comma list left by the
     * fill.
     */
    public void cardClick()
    {
        Map<String, String> item = new HashMap<String, String>(3);
        if (!TextUtils.isEmpty(bidString))
        {
            item.put("bid", bidString);
        }
        if (!TextUtils.isEmpty(originStringForCard))
        {
            item.put("origin", originStringForCard);
        }
        item.put("origin2", getPrefer());
        
        RDM.stat("event_Z627", item, ReaderApplication.getApplicationImp());
        // tab栏点击打点,
        if (!TextUtils.isEmpty(originStringForTab))
        {
            Map<String, String> tab = new HashMap<String, String>(item);
            tab.put("origin", originStringForTab); // 用于记录tab页的统计id
            RDM.stat("event_Z629", tab, ReaderApplication.getApplicationImp());
        }
        // Resets the column id to the clicked tab's subType string.
        setColumnId(originStringForTab);
    }
    
    /**
     * Returns false whenever the bound page's getBannerScrolling() is false. With
     * checkParentVisable true it also needs the root view to exist, have a parent and show some
     * area on screen. getBindPage must be a MonthPage or the cast throws.
     */
    private boolean isVisibleToUser(boolean checkParentVisable){
        boolean result = false;
        if(!((MonthPage) getBindPage()).getBannerScrolling()){
            return false;
        }
        // checkParentVisable 为 true 时还要求卡片根视图在屏幕上可见
        if(checkParentVisable){
            View view = getCardRootView();
            if(view == null || (View)view.getParent() == null || !view.getGlobalVisibleRect(new Rect())){
                return false;
            }else {
                result = true;
            }
        }else {
            result = true;
        }
        return result;
    }
    
    /**
     * vipType 1 forces status 1 whether or not the user is logged in; updateBottomView also keeps
     * the bottom bar hidden for that vipType. A logged-in user gets their month status, and anyone
     * else gets 0. userinfo is set on both paths that can give status 1.
     */
    private void judgeUserStatus() {
        if (1 == vipType)
        {
            userinfo = getLoginUser();
            userStatus = 1;
        }
        // 已登录
        else if (isLogin())
        {
            userinfo = getLoginUser();
            userStatus = userinfo.getMonthStatus(ReaderApplication.getApplicationImp());
        }
        // 未登录
        else
        {
            userStatus = 0;
        }
    }
    
    /**
     * Binds the tab strip and draws the selected tab. The adapter the RecyclerView already holds
     * is reused unless isRefresh asks for a new one, so the selected tab survives a redraw but
     * returns to the first tab after new data.
     */
    private void initContentViews() {
        // 顶部tab
        HorizontalRecyclerView rv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_horizontal_list);
        // A new layout manager is installed on every attach. FixedLinearLayoutManager absorbs
        // IndexOutOfBoundsException during layout.
        rv.setLayoutManager(new FixedLinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = (TabAdapter) rv.getAdapter();
        if (adapter == null || isRefresh) {
            adapter = this.new TabAdapter(getEvnetListener().getFromActivity(), vipEnjoyZoneItemList);
            rv.setAdapter(adapter);
        }
        // The listener is set on every attach, including on a reused adapter, so tab clicks act on
        // this card's current fields.
        adapter.setOnTabClickListener(new TabClickListener() {
            @Override
            public void onTabClick(View view, RecyclerView.ViewHolder holder, int position, List<CardItem> items, int type)
            {
                // A click on the tab that is already selected does nothing.
                if (position != adapter.getSelectedIndex()) {
                    int tag = getTagByType(type);
                    // The steps run in this order for a reason. The item list is swapped first
                    // because the fill reads it. The content view is then rebuilt with isTabClick
                    // true, the bottom bar follows the new tab, the selection is stored, and
                    // exposure is reported for the new state.
                    setItemList(items, type);
                    fillContentView(tag, type, true);
                    updateBottomView(vipEnjoyZoneItemList.get(position));
                    adapter.setSelectedIndex(position);
                    cardExposure();
                }
            }
            
        });
        
        // 内容区域
        ll_vip_enjoy_zone_content = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_vip_enjoy_zone_content);
        // attachView has ensured the list is not empty, and a fresh adapter starts at index 0.
        VipZoneItem item = (VipZoneItem) vipEnjoyZoneItemList.get(adapter.getSelectedIndex());
        int type = item.getSubType();
        // isTabClick false lets fillContentView refill an existing content view instead of
        // inflating another.
        setItemList(item.items, type);
        fillContentView(getTagByType(type), type, false);
        updateBottomView(item);
    }
    
    /**
     * Copies a tab's items into the base list that the fill methods read. initRandomItem runs only
     * for a subType 1 tab on a fresh attach. Otherwise mRefreshIndex is nulled, so the slots take
     * items 0, 1 and 2 in order. A null or empty list leaves the base list empty and mRefreshIndex
     * untouched, and the fill methods then return at once.
     */
    private void setItemList(List<CardItem> items, int type)
    {
        getItemList().clear();
        if (items != null && items.size() != 0)
        {
            int length = items.size();
            for (int j = 0; j < length; j++)
            {
                addItem(items.get(j));
            }
            if (isRefresh && type == 1)
            {
                initRandomItem();
            }
            else
            {
                mRefreshIndex = null;
            }
        }
    }
    
    /**
     * Wires two click targets: the title's right icon, whose action follows jumpDirection, and the
     * bottom bar, whose action follows mBottomJumpDirection. Both listeners read the fields at
     * click time, so updateBottomView can retarget them on each tab change without installing new
     * listeners.
     */
    private void initBottomView() {
        // 底部全部
        moreView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_moreaction);
        concept_more_button = ViewHolderUtils.findCachedView(moreView, R.id.concept_more_button);
        concept_more_button.setBackgroundResource(R.drawable.stacktab_card_bg_selector);
        
        View.OnClickListener topJumpActionListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // JUMP_MORE_VIP sits outside the if/else chain that follows, so it opens only the
                // help page. Value 2 opens the filtered category list and 3 refreshes the slots.
                if (jumpDirection == JUMP_MORE_VIP)
                {
                    onVipMoreClick();
                }
                if (jumpDirection == 2)
                {
                    toBookList();
                }
                else if (jumpDirection == 3)
                {
                    // refresh() runs initRandomItem, then the current view is refilled in place.
                    // jumpDirection 3 is set only for subTypes 3, 4 and 5, whose tags are 1, 1 and
                    // 2, so tag 0 never reaches this branch.
                    refresh();
                    int tag = getTagByType(currentSubType);
                    if (tag == 1)
                    {
                        fillViewType1(currentContentView, currentSubType);
                    }
                    else if (tag == 2)
                    {
                        fillViewType2(currentContentView, currentSubType);
                    }
                }
                
                /*顶部按钮点击统计
                 * 1：包月状态（剩余<6个月）
                 * 2：包月状态（剩余>=6个月）
                 * 0：非包月状态
                 * 包月状态下，用包月到期时间与当前时间算出剩余的月份，然后判断状态值*/
                String statusString = "0";
                // Status for the stat. A member with 4 months left reports "1" and one with 7 left
                // reports "2". A non-member, or an end date that does not parse, keeps "0".
                try
                {
                    if (1 == userStatus)
                    {
                        int currentMonths = getRemainVipMonths();
                        if (currentMonths < 6)
                        {
                            statusString = "1";
                        }
                        else
                        {
                            statusString = "2";
                        }
                    }
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                Map<String, String> item = new HashMap<String, String>(1);
                item.put("origin", getPrefer());
                item.put("origin2", statusString);
                RDM.stat("event_Z693", item, getEvnetListener().getFromActivity());

                // These statistics are recorded on every title-icon click, after whichever action
                // ran.
                statItemClick("jump", "lead openvip", -1);
                StatProxy.onClick(v);
            }
        };
        
        UnifyCardTitle mUnifyCardTitle = ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.card_title);
        mUnifyCardTitle.setRightIconClickListener(topJumpActionListener);
        
        // Only the listener is installed here. The bar's text and enabled state come from
        // updateBottomView on each tab change.
        moreView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Direction 0 passes "by011" unchanged to the membership opener, with a login
                // first for a guest.
                if (mBottomJumpDirection == 0)
                {
                    toMonthlyCharge("by011");
                }
                else if (mBottomJumpDirection == 1)
                {
                    // Direction 1 opens the renewal page only when months is 1 or 3. Any other
                    // value makes the click record a stat and nothing else.
                    if (months == 1 || months == 3)
                    {
                        JumpUtil.openVipWithMonths(getEvnetListener().getFromActivity(), months, true, "by011");
                    }
                }
                StatProxy.onClick(arg0);
            }
        });
    }
    
    /**
     * Opens the category list for the current channel with one SearchActionTagLv3InitialDataModel
     * preset: sub id 2, item 1 selected, and the row hidden. The category id and title are "" when
     * the action tag is none of the three home pages.
     */
    private void toBookList() {
        RDM.stat("event_C292", null, ReaderApplication.getApplicationImp());

        String cateId = getCategoryId();
        String mCateName = getCategoryTitle();
        ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> searchActionTagLv3InitialDataModels = new ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel>();
        SearchTabInfo.SearchActionTagLv3InitialDataModel searchActionTagLv3InitialDataModel = new SearchTabInfo.SearchActionTagLv3InitialDataModel();
        searchActionTagLv3InitialDataModel.selectedSubId = 2;
        searchActionTagLv3InitialDataModel.selectedItemIds = new int[]{1};
        searchActionTagLv3InitialDataModel.itemShouldInvisible = true;
        searchActionTagLv3InitialDataModels.add(searchActionTagLv3InitialDataModel);

        String jumpString = ",-1,1,-1,-1,6";
        JumpUtil.goCategoryList(getEvnetListener().getFromActivity(), jumpString, cateId, mCateName, searchActionTagLv3InitialDataModels,null,null);
    }
    
    /**
     * Opens the membership purchase page, logging in first when needed. For a guest, the callback
     * is registered before startLogin so it is in place when login finishes. Only result 1 reloads
     * the page and then opens the purchase page; any other result does nothing.
     */
    private void toMonthlyCharge(final String strJump) {
        if (LoginManager.isLoggedIn())
        {
            JumpUtil.openVip(getEvnetListener().getFromActivity(), strJump);
        }
        else
        {
            LoginCallback2 loginNextTask = new LoginCallback2()
            {
                @Override
                public void onLoginResult(int result)
                {
                    switch (result)
                    {
                        case 1:
                            refreshPageData();
                            JumpUtil.openVip(getEvnetListener().getFromActivity(), strJump);
                            break;
                    }
                }
            };
            // The host activity must be a ReaderBaseActivity, or this cast throws.
            ReaderBaseActivity act = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            act.setLoginNextTask(loginNextTask);
            act.startLogin();
        }
    }
    
    /**
     * Asks the hosting listener to reload through a function bundle. It runs after a login and
     * after a successful claim, so that content depending on membership is drawn again.
     */
    private void refreshPageData() {
        Bundle tabBundle = new Bundle();
        tabBundle.putInt("function_type", 4);
        tabBundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(tabBundle);
    }
    
    /**
     * Maps the page's action tag to the category's display name. Any other tag, or a missing one,
     * gives "".
     */
    protected String getCategoryTitle() {
        String action = getBindPage().getArguments().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(action))
        {
            if ("homepage_boy".equals(action))
            {
                return "男生";
            }
            else if ("homepage_girl".equals(action))
            {
                return "女生";
            }
            else if ("homepage_pub".equals(action))
            {
                return "出版";
            }
        }
        return "";
    }
    
    /**
     * Same mapping as getCategoryTitle but to the ids "1", "2" and "3"; the two methods must stay
     * in step.
     */
    private String getCategoryId() {
        String action = getBindPage().getArguments().getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(action))
        {
            if ("homepage_boy".equals(action))
            {
                return "1";
            }
            else if ("homepage_girl".equals(action))
            {
                return "2";
            }
            else if ("homepage_pub".equals(action))
            {
                return "3";
            }
        }
        return "";
    }
    
    /**
     * Sets the title's right label and icon, and the bottom bar's text and action, from the tab's
     * subType and the user's status. The three case groups differ only in jumpDirection, label and
     * icon. For a member, the months left choose the bottom action: 0 to 8 gives direction 0, and
     * 9 to 11 gives direction 1. A negative count, or 12 or more, sets no bottom text and leaves
     * mBottomJumpDirection at its previous value.
     */
    private void updateBottomView(VipZoneItem item) {
        String rightText = null;
        String bottomText = null;
        int iconId = R.drawable.icon_look_more_arrow;
        
        // Shared by the status stats below. Each branch puts one origin value into it and sends
        // event_Z619.
        Map<String, String> map = new HashMap<String, String>();
        
        int subType = item.getSubType();
        switch (subType)
        {
            case 1:
                jumpDirection = JUMP_MORE_VIP;
                if (1 == userStatus)
                {
                    rightText = "全部特权";
                    // An end date that does not parse raises ParseException, which the catch turns
                    // into a null bottom text.
                    try
                    {
                        int currentMonths = getRemainVipMonths();
                        Logger.i(TAG, "currentMonths: " + currentMonths);
                        if (currentMonths >= 0 && currentMonths < 9)
                        {
                            bottomText = item.getBottomDesc() + " >";
                            mBottomJumpDirection = 0;
                            
                            // 1：包月状态（<9个月）
                            map.put("origin", "1");
                            RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                        }
                        else if (currentMonths >= 9 && currentMonths < 12)
                        {
                            // Worked values for the renewal length: 9 remaining gives 3, then 3;
                            // 10 gives 2, then 3; 11 gives 1. The bottom click only opens the
                            // renewal page for 1 or 3. Like the other tabs, this branch has an
                            // upper bound of 12.
                            months = 12 - currentMonths;
                            months = months > 1 ? 3 : months;
                            bottomText = item.getBottomDesc() + " >";
                            mBottomJumpDirection = 1;
                            
                            // 2：包月状态（>=9个月）
                            map.put("origin", "2");
                            RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                        }

                    }
                    catch (ParseException e)
                    {
                        bottomText = null;
                        e.printStackTrace();
                    }
                    moreView.setEnabled(true);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                else if (2 == userStatus)
                {
                    // Status 2 leaves rightText null, so the final check hides the bottom bar as
                    // well.
                    moreView.setEnabled(false);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                else
                {
                    // A non-VIP user gets the text of the current tab.
                    bottomText = item.getBottomDesc() + " >";
                    mBottomJumpDirection = 0;
                    moreView.setEnabled(true);
                    moreView.setTextColor(R.color.text_color_c103);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    
                    // 非包月状态
                    map.put("origin", "0");
                    RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                    rightText = "全部特权";
                }
                break;
            
            case 2:
                jumpDirection = 2;
                if (1 == userStatus)
                {
                    rightText = "全部";
                    try
                    {
                        // Same months-left computation as getRemainVipMonths, written out inline.
                        String strEndTime = userinfo.getVipEndTime(ReaderApplication.getApplicationImp());
                        Date endTime = new SimpleDateFormat("yyyy-MM-dd").parse(strEndTime);
                        int currentMonths = getDifferentMonths(new Date(), endTime);
                        Logger.i(TAG, "currentMonths: " + currentMonths);
                        if (currentMonths >= 0 && currentMonths < 9)
                        {
                            bottomText = item.getBottomDesc() + " >";
                            mBottomJumpDirection = 0;
                            
                            // 1：包月状态（<9个月）
                            map.put("origin", "1");
                            RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                        }
                        else if (currentMonths >= 9 && currentMonths < 12)
                        {
                            months = 12 - currentMonths;
                            months = months > 1 ? 3 : months;
                            bottomText = item.getBottomDesc() + " >";
                            mBottomJumpDirection = 1;
                            
                            // 2：包月状态（9~12个月）
                            map.put("origin", "2");
                            RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                        }
                    }
                    catch (ParseException e)
                    {
                        bottomText = null;
                        e.printStackTrace();
                    }

                    moreView.setEnabled(true);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                else if (2 == userStatus)
                {
                    moreView.setEnabled(false);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                else
                {
                    // A non-VIP user gets the text of the current tab.
                    bottomText = item.getBottomDesc() + " >";
                    mBottomJumpDirection = 0;
                    moreView.setEnabled(true);
                    moreView.setTextColor(R.color.text_color_c103);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    
                    // 非包月状态
                    map.put("origin", "0");
                    RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                    rightText = "全部";
                }
                break;
            
            case 3:
            case 4:
            case 5:
                // Refresh tabs show a refresh icon in the title in place of the arrow.
                iconId = R.drawable.icon_refresh_gray;
                jumpDirection = 3;
                if (1 == userStatus)
                {
                    rightText = "换一换";
                    try
                    {
                        String strEndTime = userinfo.getVipEndTime(ReaderApplication.getApplicationImp());
                        Date endTime = new SimpleDateFormat("yyyy-MM-dd").parse(strEndTime);
                        int currentMonths = getDifferentMonths(new Date(), endTime);
                        Logger.i(TAG, "currentMonths: " + currentMonths);
                        if (currentMonths >= 0 && currentMonths < 9)
                        {
                            bottomText = item.getBottomDesc() + " >";
                            mBottomJumpDirection = 0;
                            // 1：包月状态（<9个月）
                            map.put("origin", "1");
                            RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                        }
                        else if (currentMonths >= 9 && currentMonths < 12)
                        {
                            months = 12 - currentMonths;
                            months = months > 1 ? 3 : months;
                            bottomText = item.getBottomDesc() + " >";
                            mBottomJumpDirection = 1;
                            // 2：包月状态（9~12个月）
                            map.put("origin", "2");
                            RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                        }
                    }
                    catch (ParseException e)
                    {
                        bottomText = null;
                        e.printStackTrace();
                    }
                    moreView.setEnabled(true);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                else if (2 == userStatus)
                {
                    moreView.setEnabled(false);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                else
                {
                    // A non-VIP user gets the text of the current tab.
                    bottomText = item.getBottomDesc() + " >";
                    mBottomJumpDirection = 0;
                    moreView.setEnabled(true);
                    moreView.setTextColor(R.color.text_color_c103);
                    concept_more_button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    
                    // 非包月状态
                    map.put("origin", "0");
                    RDM.stat("event_Z619", map, ReaderApplication.getApplicationImp());
                    rightText = "换一换";
                }
                break;
        }
        
        // The bar is shown only when a right label was chosen and vipType is not 1, which rules
        // out status 2. Its text colour follows concept_more_button's enabled state.
        if (!TextUtils.isEmpty(rightText) && vipType != 1)
        {
            UnifyCardTitle mUnifyCardTitle = ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.card_title);
            mUnifyCardTitle.setRightText(rightText);
            mUnifyCardTitle.setRightIconDrawableId(iconId);
            
            moreView.setText(bottomText);
            moreView.setVisibility(View.VISIBLE);
            if (concept_more_button.isEnabled())
            {
                moreView.setTextColor(R.color.orange_button_bg_press);
            }
            else
            {
                moreView.setTextColor(R.color.text_color_c103);
            }
        }
        else
        {
            // Hiding the bar also hides its click target, so a hidden tab state cannot trigger the
            // bottom action.
            moreView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns the whole months from now until the user's VIP end date. The date must be in
     * yyyy-MM-dd form; any other text throws ParseException for the caller to handle. It reads
     * userinfo, which judgeUserStatus sets on every path that gives status 1.
     */
    private int getRemainVipMonths() throws ParseException {
        String strEndTime = userinfo.getVipEndTime(ReaderApplication.getApplicationImp());
        Date endTime = new SimpleDateFormat("yyyy-MM-dd").parse(strEndTime);
        return getDifferentMonths(new Date(), endTime);
    }
    
    /**
     * Returns the whole 31-day months from the first date to the second, rounded down. Long
     * division first cuts the millisecond gap to whole days, and the result is then divided by
     * 31.0 and floored. For example, 100 days gives 3.22, so 3; 30 days gives 0; and an end date 5
     * days in the past gives -0.16, floored to -1.
     */
    public int getDifferentMonths(Date earlyTime, Date currentTime)
    {
        // 这个是毫秒数，一天
        long oneDay = 1000 * 60 * 60 * 24;
        // 这里用的31代表一个月的天数，也可以用30代表，有不同的看法
        double oneMonth = 31;
        long diffTime = currentTime.getTime() - earlyTime.getTime();
        int futureMonths = (int) Math.floor(diffTime / oneDay / oneMonth);
        return futureMonths;
    }
    
    /**
     * Sets the title text from mShowTitle and a fixed left icon. The right label and icon are set
     * later by updateBottomView.
     */
    private void initTitleView() {
        UnifyCardTitle mUnifyCardTitle = ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.card_title);
        mUnifyCardTitle.setTitle(mShowTitle);
        mUnifyCardTitle.setTitleLeftDrawableId(R.drawable.ic_month_area_title_left);

        if (mTopShowMore == 1 && !TextUtils.isEmpty(mTopDesc))
        {
        }
    }
    
    /**
     * Opens the membership help page with a viptype matched to the login VIP state. States 1 and 3
     * send viptype=1. State 2 uses the page without renewal and sends viptype=2. State 0, or any
     * other state, sends viptype=0. A guest gets isLogin=false and no viptype.
     */
    private void onVipMoreClick() {
        if (isLogin())
        {
            switch (NativeMonthAreaActivity.getLoginVipState(getLoginUser()))
            {
                case 0:
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig3.ServerUrl.VIP_MONTH_HELP_URL_SHOW_RENEW
                            + "?viptype=0&isLogin=true", null);
                    break;
                case 1:
                case 3:
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig3.ServerUrl.VIP_MONTH_HELP_URL_SHOW_RENEW
                            + "?viptype=1&isLogin=true", null);
                    break;
                case 2:
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig3.ServerUrl.VIP_MONTH_HELP_URL_NOT_SHOW_RENEW
                            + "?viptype=2&isLogin=true", null);
                    break;
                default:
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig3.ServerUrl.VIP_MONTH_HELP_URL_SHOW_RENEW
                            + "?viptype=0&isLogin=true", null);
                    break;
            }
        }
        else
        {
            JumpUtil.openWebPage(getEvnetListener().getFromActivity(), AppConfig3.ServerUrl.VIP_MONTH_HELP_URL_SHOW_RENEW
                    + "?isLogin=false", null);
        }
    }
    
    /**
     * Worked cases: subType 1 gives tag 0, 5 gives tag 2, and 2, 3, 4 or any unknown value gives
     * tag 1. The tag chooses both the layout and the fill method, so it must match the item class
     * parseData built for that subType.
     */
    private int getTagByType(int type) {
        /**新添加的内容区域的专区，基本由老的内容区域（单书）模版兼容，tag = 2是内容区域新模版，目前只有听书专区在用*/
        int tag = 1;
        if (type == 1)
            tag = 0;
        else if (type == 5)
            tag = 2;
        else
            tag = 1;
        return tag;
    }
    
    /**
     * Draws the content area for a tag. A tab click, or the first draw, clears the container,
     * inflates a new view and fills it; any other call refills the existing view in place. Tags 0
     * and 1 share the three-book layout, tag 2 uses the second content layout, and any other tag
     * inflates nothing.
     */
    private void fillContentView(int tag, int type, boolean isTabClick) {
        if (isTabClick || (currentContentView == null))
        {
            if (ll_vip_enjoy_zone_content.getChildCount() > 0)
            {
                ll_vip_enjoy_zone_content.removeAllViews();
                currentContentView = null;
            }
            switch (tag)
            {
                case 0:
                    currentContentView = LayoutInflater
                            .from(ReaderApplication.getApplicationImp())
                            .inflate(R.layout.qr_layout_vertical_three_single_book, null);
                    fillViewType0(currentContentView, type);
                    break;
                case 1:
                    currentContentView = LayoutInflater
                            .from(ReaderApplication.getApplicationImp())
                            .inflate(R.layout.qr_layout_vertical_three_single_book, null);
                    fillViewType1(currentContentView, type);
                    break;
                case 2:
                    currentContentView = LayoutInflater
                            .from(ReaderApplication.getApplicationImp())
                            .inflate(R.layout.localstore_card_vip_enjoy_content2, null);
                    fillViewType2(currentContentView, type);
                    break;
                default:
                    break;
            }
            
            // The view is inflated without a parent, so it is added here, and only into an empty
            // container, which keeps the container to one child.
            if (currentContentView != null)
            {
                if (currentContentView.getParent() == null
                        && ll_vip_enjoy_zone_content.getChildCount() == 0)
                {
                    ll_vip_enjoy_zone_content.addView(currentContentView);
                }
            }
        }
        else {
            // The in-place path assumes the kept view was inflated for a layout that has this
            // tag's slot ids.
            switch (tag)
            {
                case 0:
                    fillViewType0(currentContentView, type);
                    break;
                case 1:
                    fillViewType1(currentContentView, type);
                    break;
                case 2:
                    fillViewType2(currentContentView, type);
                    break;
                default:
                    break;
            }
        }
        
        // Recorded last, so currentSubType names the tab just drawn even when the switch matched
        // no tag.
        this.currentSubType = type;
    }
    
    /**
     * Fills up to three audio slots from the base list. It uses mRefreshIndex as positions when
     * that is set, and the first items otherwise. Each slot shows name, intro, play count, update
     * time, episode count and cover. A slot click reports the slot, hands the click to the item,
     * then records the bid and tab for cardClick.
     */
    private void fillViewType2(View view, final int type)
    {
        if (getItemList().size() == 0)
            return;
        // Cleared first so items from the previous tab or refresh do not linger.
        displayItemList.clear();
        if (mRefreshIndex != null)
        {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
            {
                displayItemList.add(getItemList().get(mRefreshIndex[i]));
            }
        }
        else
        {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
            {
                displayItemList.add(getItemList().get(i));
            }
        }

        int[] mBookViews = new int[] { R.id.book_view0, R.id.book_view1,
                R.id.book_view2 };// 书籍布局
        // Capped at the three slot ids; for example, five items give 3 and two give 2.
        final int length = displayItemList.size() > mBookViews.length ? mBookViews.length
                : displayItemList.size();
        RelativeLayout mSingleBookContent;
        final StringBuilder strBids = new StringBuilder();
        
        for (int i = 0; i < length; i++)
        {
            final AudioBookItem book = (AudioBookItem) displayItemList.get(i);
            strBids.append(String.valueOf(book.getBookId()));
            if (i != length - 1)
            {
                strBids.append(",");
            }
            // Copied into a final local so each listener keeps its own slot position.
            final int index = i;
            mSingleBookContent = ViewHolderUtils.findCachedView(view, mBookViews[i]);
            if (mSingleBookContent != null)
            {
                mSingleBookContent.setVisibility(View.VISIBLE);
                mSingleBookContent.setBackgroundResource(R.drawable.stacktab_card_bg_selector);
                mSingleBookContent.setOnClickListener(new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(View v)
                    {
                        if (getEvnetListener() != null)
                        {
                            statItemClick("bid", String.valueOf(book.getBookId()), index);
                            book.handleClick(getEvnetListener());
                            
                            originStringForTab = String.valueOf(type); // 用于记录tab页的统计id
                            bidString = String.valueOf(book.getBookId());
                            cardClick();
                        }
                    }
                    
                });

                final ImageView ivCover = ViewHolderUtils.findCachedView(mSingleBookContent,
                        R.id.cover_img);
                final TextView tvName = ViewHolderUtils.findCachedView(mSingleBookContent,
                        R.id.book_name);
                final RoundTagView tvPlayCount = ViewHolderUtils.findCachedView(
                        mSingleBookContent, R.id.play_count);
                final TextView tvDesc = ViewHolderUtils.findCachedView(mSingleBookContent,
                        R.id.book_content);
                final TextView tvUpdate = ViewHolderUtils.findCachedView(mSingleBookContent,
                        R.id.tag1_tv);
                final TextView tvSerial = ViewHolderUtils.findCachedView(mSingleBookContent,
                        R.id.tag2_tv);
                final TextView tvTag = ViewHolderUtils.findCachedView(mSingleBookContent,
                        R.id.book_tag_tv);
                if (book != null)
                {
                    tvName.setText(book.getBookName());
                    tvDesc.setText(book.getIntro());
                    // Slot views are cached and reused, so a zero count hides the play-count view.
                    if (book.getPlayCount() > 0)
                    {
                        tvPlayCount.setTextString(CountFormatter.format(book.getPlayCount()));
                        tvPlayCount.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tvPlayCount.setVisibility(View.GONE);
                    }
                    tvUpdate.setText(book.getUpdateTime());
                    tvSerial.setText("·" + book.getEpisodeCount() + "集");
                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(
                            book.getCoverUrl(), ivCover,
                            ImageOptionsProvider.getInstance().getImageLoadingOptions());
                    // The tag appears only for items with status flag 1, and never when preferType
                    // is 3.
                    if (book.getStatusFlags() == 1 && preferType != 3)
                    {
                        tvTag.setVisibility(View.VISIBLE);
                        DisplayUtils.TagDrawer.apply(tvTag, 13);
                    }
                    else
                    {
                        tvTag.setVisibility(View.GONE);
                    }
                }
                else
                {
                    mSingleBookContent.setVisibility(View.GONE);
                }
            }
        }
        
        // Hides slots left over from a tab that had more items.
        checkViewVisible(length, mBookViews, view);
        
        // Set even when no slot is clicked, so exposure sees the tab on screen. For example, ids
        // 11, 22 and 33 leave bidString as "11,22,33".
        originStringForTab = String.valueOf(type);
        setColumnId(originStringForTab);
        bidString = strBids.toString();
    }
    
    /**
     * Fills the three-book layout for tag 1. SubType 4 treats the items as ChapterListItem, using
     * cmId and openDetail. Any other subType treats them as BookItem, using getBookId and
     * handleClick. Both branches pick items as fillViewType2 does and bind through
     * SingleBookItemView.setViewData.
     */
    private void fillViewType1(View view, final int type)
    {
        if (getItemList().size() == 0)
            return;
        int[] mBookViews = new int[] { R.id.single_book_content1,
                R.id.single_book_content2, R.id.single_book_content3 };// 书籍布局R.id.single_book_content1
        final StringBuilder strBids = new StringBuilder();
        // Only the comic tab takes this branch; subTypes 2 and 3, and any unknown subType, use the
        // BookItem branch.
        if (type == 4)
        {
            displayItemList.clear();
            if (mRefreshIndex != null)
            {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
                {
                    displayItemList.add(getItemList().get(mRefreshIndex[i]));
                }
            }
            else
            {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
                {
                    displayItemList.add(getItemList().get(i));
                }
            }

            final int length = displayItemList.size() > mBookViews.length ? mBookViews.length
                    : displayItemList.size();
            SingleBookItemView mSingleBookContent;
            for (int i = 0; i < length; i++)
            {
                final ChapterListItem comicBook = (ChapterListItem) displayItemList.get(i);
                strBids.append(String.valueOf(comicBook.cmId));
                if (i != length - 1)
                {
                    strBids.append(",");
                }
                final int index = i;
                mSingleBookContent = ViewHolderUtils.findCachedView(view, mBookViews[i]);
                if (mSingleBookContent != null)
                {
                    mSingleBookContent.setViewData((ExtendedCard) comicBook.getViewModel());
                    mSingleBookContent.setVisibility(View.VISIBLE);
                    mSingleBookContent.setOnClickListener(new DebouncedClickListener()
                    {
                        @Override
                        public void onDebouncedClick(View v)
                        {
                            if (getEvnetListener() != null)
                            {
                                statItemClick("bid", String.valueOf(comicBook.cmId), index);
                                comicBook.openDetail(getEvnetListener());
                                
                                originStringForTab = String.valueOf(type); // 用于记录tab页的统计id
                                bidString = String.valueOf(comicBook.cmId);
                                cardClick();
                            }
                        }
                        
                    });
                }
            }
            
            checkViewVisible(length, mBookViews, view);
        }
        else
        {
            // mRefreshIndex, when set, holds positions into the base list; the first mDispaly
            // entries choose the slots.
            displayItemList.clear();
            if (mRefreshIndex != null)
            {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
                {
                    displayItemList.add(getItemList().get(mRefreshIndex[i]));
                }
            }
            else
            {
                for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
                {
                    displayItemList.add(getItemList().get(i));
                }
            }
            final int length = displayItemList.size() > mBookViews.length ? mBookViews.length
                    : displayItemList.size();
            SingleBookItemView mSingleBookContent;
            for (int i = 0; i < length; i++)
            {
                final BookItem book = (BookItem) displayItemList.get(i);
                strBids.append(String.valueOf(book.getBookId()));
                if (i != length - 1)
                {
                    strBids.append(",");
                }
                final int index = i;
                mSingleBookContent = ViewHolderUtils.findCachedView(view, mBookViews[i]);
                if (mSingleBookContent != null)
                {
                    mSingleBookContent.setViewData((ExtendedCard) book.getViewModel());
                    mSingleBookContent.setVisibility(View.VISIBLE);
                    mSingleBookContent.setOnClickListener(new DebouncedClickListener()
                    {
                        @Override
                        public void onDebouncedClick(View v)
                        {
                            if (getEvnetListener() != null)
                            {
                                statItemClick("bid", String.valueOf(book.getBookId()), index);
                                book.handleClick(getEvnetListener());
                                
                                originStringForTab = String.valueOf(type); // 用于记录tab页的统计id
                                bidString = String.valueOf(book.getBookId());
                                cardClick();
                            }
                        }
                        
                    });
                }
            }
            
            checkViewVisible(length, mBookViews, view);
        }

        // Shared tail of both branches: it records the tab and the joined ids for the statistics.
        originStringForTab = String.valueOf(type);
        setColumnId(originStringForTab);
        bidString = strBids.toString();
    }
    
    /**
     * Fills the limited-free slots for tag 0. Besides the slot click, each slot's ButtonItem gets
     * a claim listener. Members with status 1 or 2 claim at once. Logged-in non-members go to the
     * membership page with "by023". Guests log in first and are then routed by their new month
     * status.
     */
    private void fillViewType0(View view, final int type)
    {
        if (getItemList().size() == 0)
            return;
        int[] mBookViews = new int[] { R.id.single_book_content1,
                R.id.single_book_content2, R.id.single_book_content3 };// 书籍布局R.id.single_book_content1

        displayItemList.clear();
        if (mRefreshIndex != null)
        {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
            {
                displayItemList.add(getItemList().get(mRefreshIndex[i]));
            }
        }
        else
        {
            for (int i = 0; i < mDispaly && i < getItemList().size(); i++)
            {
                displayItemList.add(getItemList().get(i));
            }
        }
        
        final int length = displayItemList.size() > mBookViews.length ? mBookViews.length
                : displayItemList.size();
        final StringBuilder strBids = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            final LimitedFreeItem book = (LimitedFreeItem) displayItemList.get(i);
            strBids.append(String.valueOf(book.bookId));
            if (i != length - 1)
            {
                strBids.append(",");
            }
            final int index = i;
            // Final so that the claim listener and the login callback can update this slot's
            // button.
            final SingleBookItemView mSingleBookContent = ViewHolderUtils.findCachedView(view, mBookViews[i]);
            if (mSingleBookContent != null)
            {
                ExtendedCard acard = (ExtendedCard) book.getViewModel();
                mSingleBookContent.setViewData(acard);
                mSingleBookContent.setVisibility(View.VISIBLE);
                mSingleBookContent.setOnClickListener(new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(View v)
                    {
                        if (getEvnetListener() != null)
                        {
                            statItemClick("bid", String.valueOf(book.bookId), index);
                            book.handleClick(getEvnetListener());
                            
                            originStringForTab = String.valueOf(type); // 用于记录tab页的统计id
                            bidString = String.valueOf(book.bookId);
                            cardClick();
                        }
                    }
                    
                });
                
                // The cast requires the slot view model's item to be a ButtonItem, or this throws.
                ButtonItem buy = (ButtonItem) acard.getItem();
                buy.clickListener = new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v)
                    {
                        // Uses the userStatus captured at attach time. After a login, the callback
                        // reads the month status again instead.
                        if (1 == userStatus || 2 == userStatus)
                        {
                            setButtonBuy(mSingleBookContent, book);
                        }
                        else
                        {
                            if (LoginManager.isLoggedIn())
                            {
                                toMonthlyCharge("by023");
                            }
                            else
                            {
                                LoginCallback2 loginNextTask = new LoginCallback2()
                                {
                                    @Override
                                    public void onLoginResult(int result)
                                    {
                                        switch (result)
                                        {
                                            case 1:
                                                refreshPageData();
                                                // A local that shadows the field. It is fetched
                                                // after login, so the check uses the account that
                                                // just logged in.
                                                LoginUser userinfo = getLoginUser();
                                                if (isLogin())
                                                {
                                                    if (1 == userinfo.getMonthStatus(ReaderApplication.getApplicationImp())
                                                            || 2 == userinfo.getMonthStatus(ReaderApplication.getApplicationImp()))
                                                    {
                                                        setButtonBuy(mSingleBookContent, book);
                                                    }
                                                    else
                                                    {
                                                        toMonthlyCharge("by023");
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                };
                                ReaderBaseActivity act = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                                act.setLoginNextTask(loginNextTask);
                                act.startLogin();
                            }
                        }
                        
                        // Sent on every claim-button click, whichever branch ran and whether or
                        // not a login completes.
                        Map<String, String> item = new HashMap<String, String>(2);
                        item.put("origin", getPrefer());
                        item.put("bid", String.valueOf(book.bookId));
                        RDM.stat("event_Z694", item, getEvnetListener().getFromActivity());
                    }
                };
                // Redraws the slot's bottom area after the listener is assigned to its ButtonItem.
                mSingleBookContent.refreshBottom();
                
            }
        }
        
        checkViewVisible(length, mBookViews, view);
        
        originStringForTab = String.valueOf(type);
        setColumnId(originStringForTab);
        bidString = strBids.toString();
    }

    /**
     * Shows the first length slots and hides the rest; for example, with three slot ids and length
     * 2, the third slot is set GONE. The callers cap length at the id count, so the loop runs once
     * per id.
     */
    private void checkViewVisible(int length, int[] mBookViews, View view)
    {
        try
        {

            for (int i = 0; i < Math.max(mBookViews.length, length); i++)
            {
                if (i < length)
                {
                    ViewHolderUtils.findCachedView(view, mBookViews[i]).setVisibility(View.VISIBLE);
                }
                else
                {
                    ViewHolderUtils.findCachedView(view, mBookViews[i]).setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            // An exception, such as a slot id missing from the view, is printed and ends the loop
            // without failing the fill.
            e.printStackTrace();
        }
    }
    
    /**
     * Changes a slot's claim-button label and enabled flag through its ButtonItem model, then
     * redraws the slot's bottom area. Does nothing if the view or its model is null, or if the
     * model's item is not a ButtonItem.
     */
    private void setVipCardButtonInfo(SingleBookItemView bookView, String title, boolean enable)
    {
        if (bookView == null || bookView.getSingleBookModel() == null)
            return;
        BookCardModel model = bookView.getSingleBookModel().getItem();
        if (model instanceof ButtonItem)
        {
            ((ButtonItem) model).setSelectedTag(enable, title);
            bookView.refreshBottom();
        }
    }
    
    /**
     * Channel code for the statistics: "0" for the boy home page, "1" for girl, and "2" for pub or
     * any other action tag. Requires the bound page to be a MonthPage.
     */
    private String getPrefer()
    {
        String actionTag = ((MonthPage)getBindPage()).getActionTag();
        String curTabId = "";
        if ("homepage_boy".equals(actionTag))
        {
            curTabId = "0";
        }
        else if ("homepage_girl".equals(actionTag))
        {
            curTabId = "1";
        }
        else if ("homepage_pub".equals(actionTag))
        {
            curTabId = "2";
        }
        else
        {
            curTabId = "2";
        }
        return curTabId;
    }

    /**
     * 单本书曝光统计
     */
    private void itemExposure()
    {
        // Reports one exposure per slot on screen, up to three, with the slot's id and position.
        // It then reports one trailing entry for the tab's action at position -1: jump for subType
        // 1, more for 2, and exchange for 3 to 5. Each branch catches its own exceptions, so a
        // failed cast ends reporting for that tab without reaching the caller.
        if (adapter.getSelectedIndex() >= vipEnjoyZoneItemList.size()) {
            return;
        }
        VipZoneItem item = vipEnjoyZoneItemList.get(adapter.getSelectedIndex());
        if (item == null) {
            return;
        }
        
        int subType = item.getSubType();
        switch (subType)
        {
            case 1:// 限时免费
                try
                {
                    for (int i = 0; i < mDispaly && i < displayItemList.size(); i++)
                    {
                        statItemExposure("bid", String
                                .valueOf(((LimitedFreeItem) displayItemList.get(i)).bookId), i);
                    }
                    statItemExposure("jump", "lead openvip", -1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 2:// 全部
                try
                {
                    for (int i = 0; i < mDispaly && i < displayItemList.size(); i++)
                    {
                        statItemExposure("bid", String
                                .valueOf(((BookItem) displayItemList.get(i)).getBookId()), i);
                    }
                    statItemExposure("more", null, -1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 3:// 换一换
                try
                {
                    for (int i = 0; i < mDispaly && i < displayItemList.size(); i++)
                    {
                        statItemExposure("bid", String
                                .valueOf(((BookItem) displayItemList.get(i)).getBookId()), i);
                    }
                    statItemExposure("exchange", null, -1);
                    long exchangeTime = System.currentTimeMillis();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 5:// 换一换听书
                try
                {
                    for (int i = 0; i < mDispaly && i < displayItemList.size(); i++)
                    {
                        statItemExposure("bid", String
                                .valueOf(((BookItem) displayItemList.get(i)).getBookId()), i);
                    }
                    statItemExposure("exchange", null, -1);
                    long exchangeTime = System.currentTimeMillis();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 4:// 换一换漫画
                try
                {
                    for (int i = 0; i < mDispaly && i < displayItemList.size(); i++)
                    {
                        statItemExposure("bid", String
                                .valueOf(((ChapterListItem) displayItemList.get(i)).cmId), i);
                    }
                    statItemExposure("exchange", null, -1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }
    
    /**
     * Claims a limited-free book. It sends a stat, shows the in-progress label on a disabled
     * button, then schedules LimitTimeFreeBuyTask. On code 0 the book is added to the shelf, and
     * on shelf success the method toasts, opens the book detail, marks the button claimed and
     * reloads the page. Code -1003 marks the book already claimed. Any other code, a shelf failure
     * or a bad response re-enables the button through anyFailed.
     */
    private void setButtonBuy(final SingleBookItemView bookView, final LimitedFreeItem item)
    {
        RDM.stat("event_D305", null, ReaderApplication.getApplicationImp());
        setVipCardButtonInfo(bookView, "领取中...", false);
        
        final LimitTimeFreeBuyTask task = new LimitTimeFreeBuyTask(String.valueOf(item.bookId),
                new ReaderTaskCallback()
                {
                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask protocolTask, String data, long serviceCode)
                    {
                        try
                        {
                            JSONObject jsonObj = new JSONObject(data);
                            
                            // A response without a code counts as -1, which falls into the failure
                            // branch.
                            int code = jsonObj.optInt("code", -1);
                            if (code == 0)
                            {
                                JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(
                                        getEvnetListener().getFromActivity());
                                jsAddToBookShelf.addByIdWithCallBack(String.valueOf(item.bookId),
                                        "0", new JSAddToBookShelf.AddShelfCallback()
                                        {
                                            @Override
                                            public void onSuccess()
                                            {
                                                // The toast goes through runOnMainThread, which
                                                // drops it if the listener or activity is gone.
                                                runOnMainThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        CustomToast
                                                                .makeToast(
                                                                        ReaderApplication
                                                                                .getApplicationImp(),
                                                                        ReaderApplication
                                                                                .getApplicationImp()
                                                                                .getResources()
                                                                                .getString(
                                                                                        R.string.obtain_and_bookshelf_add_success),
                                                                        Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                });
                                                JumpUtil.goBookDetail(
                                                        getEvnetListener().getFromActivity(),
                                                        String.valueOf(item.bookId), null,
                                                        null, null);
                                                setVipCardButtonInfo(bookView, "已领取", false);
                                                refreshPageData();
                                            }
                                            
                                            @Override
                                            public void onFailed()
                                            {
                                                anyFailed(bookView);
                                            }
                                        });
                                
                            }
                            else if (code == -1003)
                            {
                                // Code -1003 leaves the button disabled instead of inviting a
                                // retry.
                                hasObtainedBook(bookView);
                            }
                            else if (code == -1006)
                            {
                                anyFailed(bookView);
                            }
                            else if (code == -1009)
                            {
                                anyFailed(bookView);
                            }
                            else
                            {
                                // Codes -1006 and -1009, and every unlisted code, share this
                                // failure path.
                                anyFailed(bookView);
                            }
                        }
                        catch (Exception e)
                        {
                            // If the response is not valid JSON, the exception is logged and the
                            // button is re-enabled.
                            Logger.e("Error", e.getMessage());
                            anyFailed(bookView);
                        }
                    }

                    // On a network failure, shows the network-unavailable toast and restores the
                    // enabled free-claim button on the UI thread.
                    @Override
                    public void onConnectionError(ReaderProtocolTask protocolTask, Exception ex)
                    {
                        runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                CustomToast
                                        .makeToast(
                                                ReaderApplication.getApplicationImp(),
                                                ReaderApplication.getApplicationImp()
                                                        .getResources()
                                                        .getString(R.string.net_not_available),
                                                Toast.LENGTH_SHORT).show();
                                
                                setVipCardButtonInfo(bookView, "免费领", true);
                            }
                        });
                    }
                });
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Used for code -1003. Shows the already-claimed toast and leaves the button disabled with the
     * claimed label.
     */
    private void hasObtainedBook(final SingleBookItemView bookView)
    {
        runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                CustomToast.makeToast(
                        ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources()
                                .getString(R.string.obtain_book_err_has_obtained),
                        Toast.LENGTH_SHORT).show();
                setVipCardButtonInfo(bookView, "已领取", false);
            }
        });
    }
    
    /**
     * Shared failure path. Shows a server-error toast and restores the enabled free-claim label so
     * the user can try again.
     */
    private void anyFailed(final SingleBookItemView bookView)
    {
        runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                CustomToast
                        .makeToast(
                                ReaderApplication.getApplicationImp(),
                                ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.author_edit_fenda_server_error),
                                Toast.LENGTH_SHORT).show();
                setVipCardButtonInfo(bookView, "免费领", true);
            }
        });
    }
    
    /**
     * Posts to the host activity's UI thread. When the listener or the activity is null, the
     * runnable is dropped, so neither the toast nor the button update happens.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getEvnetListener() == null || getEvnetListener().getFromActivity() == null)
            return;
        getEvnetListener().getFromActivity().runOnUiThread(runnable);
    }
    
    /**
     * Only runs initRandomItem. Callers must refill the content view afterwards, as the title-icon
     * handler does.
     */
    @Override
    public void refresh()
    {
        initRandomItem();
    }
    
    /**
     * One tab's data from dataList: title, subType, typed items and bottom-bar text. As a StatCard
     * it reports under the "cate_id" key, with its cid as the card id.
     */
    public class VipZoneItem extends StatCard {
        private String title;
        private int subType;
        /**
         * Null when the server list was missing or empty. The outer class reads it directly.
         */
        private List<CardItem> items;
        private String bottomDesc;
        private String bottomQurl;
        private int bottomShowMore;
        private String cardId2;
        
        public VipZoneItem(String cardId)
        {
            super(cardId, "cate_id");
        }
        
        public String getCardId2()
        {
            return cardId2;
        }
        
        /**
         * Keeps the cid for the column stats and also registers it as the StatCard id.
         */
        public void setCardId2(String cardId)
        {
            this.cardId2 = cardId;
            setCardId(cardId);
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public int getSubType()
        {
            return subType;
        }

        public void setSubType(int subType)
        {
            this.subType = subType;
        }

        public String getBottomDesc()
        {
            return bottomDesc;
        }

        public void setBottomDesc(String bottomDesc)
        {
            this.bottomDesc = bottomDesc;
        }

        public void setBottomQurl(String bottomQurl)
        {
            this.bottomQurl = bottomQurl;
        }

        public void setBottomShowMore(int bottomShowMore)
        {
            this.bottomShowMore = bottomShowMore;
        }

        public void setItems(List<CardItem> items)
        {
            this.items = items;
        }
    }
    
    /**
     * Renders one VIPEnjoyZoneTabView per VipZoneItem and tracks the selected tab. It keeps the
     * list it was given, which is the card's own list, so the clear and refill in parseData appear
     * here on the next bind.
     */
    public class TabAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<VipZoneItem> items;
        private TabClickListener tabClickListener;
        /**
         * Starts at 0, so a new adapter always opens on the first tab.
         */
        private int selectedIndex = 0;
        
        public TabAdapter(Context context, List<VipZoneItem> items) {
            this.context = context;
            this.items = items;
        }
        
        public void setOnTabClickListener(TabClickListener listener) {
            this.tabClickListener = listener;
        }
        
        /**
         * Rebinds every tab, so both the old and the new tab update their selected state.
         */
        public void setSelectedIndex(int position) {
            this.selectedIndex = position;
            notifyDataSetChanged();
        }
        
        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createTabHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindTab((TabViewHolder) holder, position);
        }

        @Override
        public int getItemCount()
        {
            return items == null ? 0 : items.size();
        }

        public TabViewHolder createTabHolder(ViewGroup parent, int viewType)
        {
            VIPEnjoyZoneTabView tabView = new VIPEnjoyZoneTabView(context);
            return new TabViewHolder(tabView);
        }
        
        /**
         * Marks the selected tab, passes userStatus and the item to the tab view, and attaches a
         * click listener. The listener carries the position, items and subType seen at bind time.
         */
        public void bindTab(final TabViewHolder holder, final int position) {
            if (position == selectedIndex) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            
            VipZoneItem item = (VipZoneItem) items.get(position);
            ((VIPEnjoyZoneTabView) holder.itemView).setUserStatus(userStatus);
            ((VIPEnjoyZoneTabView) holder.itemView).setViewData(item);
            
            // tab栏每次都重新赋值
            final List<CardItem> itemList = item.items;
            final int type = item.getSubType();

            // A tab bound while no tab listener is set gets no click handler.
            if (tabClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabClickListener.onTabClick(v, holder, position, itemList, type);
                        StatProxy.onClick(v);
                    }
                });
            }
        }
    }
    
    /**
     * Callback from a tab view to the card. items and type are the tab's item list and subType.
     */
    public interface TabClickListener {
        public void onTabClick(View v, RecyclerView.ViewHolder holder, int position, List<CardItem> items, int type);
    }

    /**
     * LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and prints it, so
     * the error does not propagate from the tab strip's layout.
     */
    public class FixedLinearLayoutManager extends LinearLayoutManager
    {

        /**
         * Creates a vertical LinearLayoutManager
         *
         * @param context Current context, will be used to access resources.
         */
        public FixedLinearLayoutManager(Context context)
        {
            super(context);
        }

        /**
         * @param context       Current context, will be used to access resources.
         * @param orientation   Layout orientation. Should be {@link #HORIZONTAL} or {@link
         *                      #VERTICAL}.
         * @param reverseLayout When set to true, layouts from end to start.
         */
        public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
        {
            super(context, orientation, reverseLayout);
        }

        /**
         * @param context      The Context.
         * @param attrs        Layout attributes.
         * @param defStyleAttr The resource ID of the default style attribute for this view.
         * @param defStyleRes  The resource ID of the default style to be applied to this view.
         */
        public FixedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
        {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain holder; the tab view is reached through itemView.
     */
    public class TabViewHolder extends RecyclerView.ViewHolder {

        public TabViewHolder(VIPEnjoyZoneTabView itemView)
        {
            super(itemView);
        }

    }

    /**
     * SubType of the tab currently drawn, exposed for callers outside the card.
     */
    public int getCurrentSubType()
    {
        return currentSubType;
    }

    /**
     * Setting true makes the next attachView build a fresh adapter, return to the first tab and
     * run initRandomItem for a subType 1 tab, as it does after parseData.
     */
    public void setRefresh(boolean isRefresh)
    {
        this.isRefresh = isRefresh;
    }

    /**
     * parseData uses this while building items: preferType 3 gives the alternate cover type, and
     * 1, 2 or any other value gives the default.
     */
    @Override
    public int getBookCoverType()
    {
        switch (this.preferType)
        {
            case 1:
            case 2:
                return FeedStatusFlags.COVER_TYPE_DEFAULT;
            case 3:
                return FeedStatusFlags.COVER_TYPE_ALTERNATE;
            default:
                return FeedStatusFlags.COVER_TYPE_DEFAULT;
        }
    }
}

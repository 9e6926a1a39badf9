package com.qq.reader.module.bookstore.qnative.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;
import com.qq.reader.module.bookstore.qnative.card.model.MoreAction;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One block of a native page: it reads its part of the page's JSON (parseData), names its layout
 * (getResLayoutId) and binds the data to the inflated view (attachView). The list adapter inflates
 * the view once per row and hands it back on recycling.
 */
public abstract class BaseCard implements StatSource {

    /** fillData has not run, or parseData refused the data */
    public static final int DATA_STATE_NONE = 1000;
    public static final int DATA_STATE_READY = 1001;

    private BaseNativePage mBindPage;
    protected String mType;
    private String mCardId;
    private String mColumnId;
    private View mCardRootView;
    private WeakReference<EventListener> mEventListener;
    private List<CardItem> mItemList = new ArrayList<CardItem>();
    private int mPosition = -1;
    private long mExpireTime = 0;

    protected int mDataState = DATA_STATE_NONE;
    /** how many items the card shows */
    protected int mDispaly = 1;
    /** the title shown: the server's title, else the card's own */
    protected String mShowTitle;
    protected String mServerTitle;
    protected String mConfigTitle;
    /** the promotion's name that a card shows under its title */
    protected String mPromotionName;
    /** the card's "more" entry; null when it has none */
    protected MoreAction mMoreAction;
    public long mFromBid;
    protected int mShowIndexOnPage = -1;
    protected int mCategoryType;
    protected ClassStatInfo mCardStatInfo;
    protected JSONObject mStatJson;
    protected boolean mIsExposured = false;
    /** which cover tags the card's books may show (FeedStatusFlags bits) */
    protected int mBookCoverType;
    /** the JSON the card was filled from; doReSave writes the card's changes back into it */
    protected JSONObject mOrginCardJsonOjb;
    /** the last item position that getRandomListIndex handed out; -1 before the first */
    private int mLastRandomEndPos = -1;
    /** the card's place in the order of its page's parts (detail, author, items ...) */
    protected float mUILevel;

    public BaseCard(BaseNativePage bindPage, String type) {
        this.mBindPage = bindPage;
        this.mType = type;
        this.mCardStatInfo = new ClassStatInfo(getClass().getSimpleName());
    }

    public abstract int getResLayoutId();

    protected abstract boolean parseData(JSONObject jsonObject) throws Exception;

    public abstract void attachView();

    /**
     * Reads the card's entry of its page's configuration (before any data); cards that take
     * settings from it override this.
     */
    public void build(JSONObject json) {
    }

    /**
     * Reads the card's data; returns whether the card has something to show. Parse errors count as
     * no data.
     */
    public boolean fillData(JSONObject jsonObject) {
        boolean ok = false;
        try {
            if (jsonObject != null) {
                analysisStatData(jsonObject);
                long expire = jsonObject.optLong("expireTime");
                if (expire > 0) {
                    mExpireTime = expire * 1000;
                }
                ok = parseData(jsonObject);
                mOrginCardJsonOjb = jsonObject;
                if (ok) {
                    selfPrepareData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        mDataState = ok ? DATA_STATE_READY : DATA_STATE_NONE;
        mShowTitle = !TextUtils.isEmpty(mServerTitle) ? mServerTitle : mConfigTitle;
        return ok;
    }

    /**
     * Reads the card's data, from the page's cache when fromCache; it is read the same way.
     */
    public boolean fillData(JSONObject jsonObject, boolean fromCache) {
        return fillData(jsonObject);
    }

    /**
     * Reads data that is not an object (a comment list's array, say): the card finds it under "data".
     */
    public boolean fillData(Object data) {
        if (data == null || data instanceof JSONObject) {
            return fillData((JSONObject) data);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
        } catch (JSONException e) {
            return fillData((JSONObject) null);
        }
        return fillData(json);
    }

    /**
     * Reads the stat fields that the server sends with a card.
     */
    protected void analysisStatData(JSONObject json) {
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatJson = stat;
        }
    }

    /**
     * A card that asks for data of its own besides its page's (counts, the reader's state) starts
     * it here, once its page's data is read; returns whether it did.
     */
    public boolean selfPrepareData() {
        return false;
    }

    public View inflateView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getResLayoutId(), parent, false);
        setCardRootView(view);
        return view;
    }

    protected boolean isInflateViewWithParent() {
        return false;
    }

    public void setCardRootView(View view) {
        this.mCardRootView = view;
    }

    public View getCardRootView() {
        return mCardRootView;
    }

    public BaseNativePage getBindPage() {
        return mBindPage;
    }

    public void rebindPage(BaseNativePage page) {
        this.mBindPage = page;
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = new WeakReference<EventListener>(listener);
    }

    /**
     * The card's "more" entry, which its page gives it.
     */
    public void setMoreAction(MoreAction action) {
        this.mMoreAction = action;
    }

    public EventListener getEvnetListener() {
        return mEventListener == null ? null : mEventListener.get();
    }

    public String getType() {
        return mType;
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    public String getColumnId() {
        return mColumnId;
    }

    public void setColumnId(String columnId) {
        this.mColumnId = columnId;
    }

    public void setColumnId(int columnId) {
        this.mColumnId = String.valueOf(columnId);
    }

    public void setCategoryType(int categoryType) {
        this.mCategoryType = categoryType;
    }

    public int getCategoryType() {
        return mCategoryType;
    }

    public List<CardItem> getItemList() {
        return mItemList;
    }

    public void addItem(CardItem item) {
        mItemList.add(item);
    }

    public void setItemList(List<CardItem> items) {
        this.mItemList = items;
    }

    public void setUILevel(float level) {
        this.mUILevel = level;
    }

    public float getUILevel() {
        return mUILevel;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * The card's data is out of date: it is read again before the card shows it.
     */
    public void setInvalidData() {
        mDataState = DATA_STATE_NONE;
    }

    public boolean isDataReady() {
        return mDataState == DATA_STATE_READY;
    }

    /**
     * A card whose data carried an expireTime is out of date after it.
     */
    public boolean isExpired() {
        return mExpireTime > 0 && mExpireTime <= System.currentTimeMillis();
    }

    public void refresh() {
    }

    /**
     * Hands the card the model that reads its data and makes its view's texts; cards that show
     * one keep it.
     */
    public void bindViewModel(CardViewModelBase model) {
    }

    public void onLoginResult(int result) {
    }

    public void onCardShouldDestroy() {
    }

    public void setBottomDividerState(boolean show) {
    }

    public int getBookCoverType() {
        return mBookCoverType;
    }

    public void setBookCoverType(int bookCoverType) {
        mBookCoverType = bookCoverType;
    }

    public int getmLastRandomEndPos() {
        return mLastRandomEndPos;
    }

    public void setmLastRandomEndPos(int lastRandomEndPos) {
        mLastRandomEndPos = lastRandomEndPos;
    }

    /**
     * The positions of the count items to show out of size, taken in turn so that each batch
     * follows the one before and wraps round to the start. The first batch, and one asked for with
     * restart, starts at a random position. For example with size 5, count 2 and the last batch
     * ending at 4, the next is {0, 1}.
     */
    protected int[] getRandomListIndex(int count, int size, boolean restart) {
        if (count > size) {
            count = size;
        }
        if (count <= 0) {
            return new int[0];
        }
        int start;
        if (restart || mLastRandomEndPos < 0) {
            start = new java.util.Random().nextInt(size);
        } else {
            start = (mLastRandomEndPos + 1) % size;
        }
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = (start + i) % size;
        }
        mLastRandomEndPos = indexes[count - 1];
        return indexes;
    }

    /**
     * The class name of the card just above this one on its page; "" for the first card or one that is
     * on no page.
     */
    public String getLastCardName() {
        if (mBindPage == null) {
            return "";
        }
        List<BaseCard> cards = mBindPage.getCards();
        int index = cards == null ? -1 : cards.indexOf(this);
        return index > 0 ? cards.get(index - 1).getClass().getSimpleName() : "";
    }

    protected LoginUser getLoginUser() {
        return LoginManager.getLoginUser();
    }

    protected boolean isLogin() {
        return LoginManager.isLogin();
    }

    /**
     * Shows the avatar of the user userId (at url) round in view, the default head while it loads
     * or when there is none, and sets what a tap on it does (none for null).
     */
    protected void setAvatarImage(ImageView view, String url, String userId, View.OnClickListener listener) {
        ImageLoader.getInstance(view.getContext()).displayImage(url, view, ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
        view.setOnClickListener(listener);
    }

    /**
     * Saves the page this card is on again, after the card changed its data (a follow, an agree).
     */
    public void doReSave() throws JSONException {
        if (isNeedCacheOnDisk() && mOrginCardJsonOjb != null && reSaveDataBuild(mOrginCardJsonOjb) && mBindPage != null) {
            mBindPage.saveToCache();
        }
    }

    /**
     * Whether what the card changed is saved with its page on disk (doReSave).
     */
    public boolean isNeedCacheOnDisk() {
        return true;
    }

    /**
     * The tag of a user's activity level in a book's club (0, no tag, below level 1).
     */
    protected int getActivityLevelIconId(int level) {
        return DisplayUtils.getLevelTagRes(level);
    }

    /**
     * The badge of a fan's level: bronze, silver, gold, platinum, diamond from level 1 on (0 below).
     */
    protected int getFanLevelIconId(int level) {
        return DisplayUtils.getFanLevelIconRes(level);
    }

    /**
     * The tag of a user's rank among an author's closest readers (index from 0; 0 below).
     */
    protected int getMYZLevelIconId(int index) {
        return index < 0 ? 0 : R.drawable.fans_myz_level_tag;
    }

    /**
     * Writes what the card changed into the JSON it was filled from (part of its page's JSON);
     * returns whether there was something to write.
     */
    public boolean reSaveDataBuild(JSONObject json) throws JSONException {
        return false;
    }

    /**
     * Shows the picture at url in view and sets what a tap on it does (none for null).
     */
    protected void setImage(ImageView view, String url, View.OnClickListener listener) {
        ImageLoader.getInstance(view.getContext()).displayImage(url, view, getImageLoadingOptions());
        view.setOnClickListener(listener);
    }

    public ImageOptions getImageLoadingOptions() {
        return ImageOptionsProvider.getInstance().getImageLoadingOptions();
    }

    /**
     * Called when the card shows on screen; reports the column's exposure once.
     */
    public void cardExposure() {
        if (!mIsExposured) {
            mIsExposured = true;
            statColumnExposure();
        }
    }

    public void statColumnExposure() {
        statItemExposure(null, null, null, -1);
    }

    public void statColumnClick() {
        statItemClick(null, null, null, -1);
    }

    public void statItemExposure(String dataType, String dataId, int position) {
        statItemExposure(null, dataType, dataId, position);
    }

    public void statItemExposure(String uiName, String dataType, String dataId, int position) {
        statItemExposure(uiName, dataType, dataId, position, null);
    }

    /**
     * As above, with the item's own parameters (ext) added to the card's.
     */
    public void statItemExposure(String uiName, String dataType, String dataId, int position, Map<String, String> ext) {
        StatReporter.reportShown(getPageName(), getPageDid(), getStatClassName(), uiName, dataType, dataId, position, getStatParams(ext));
    }

    public void statItemClick(String dataType, String dataId, int position) {
        statItemClick(null, dataType, dataId, position);
    }

    public void statItemClick(String uiName, String dataType, String dataId, int position) {
        statItemClick(uiName, dataType, dataId, position, null);
    }

    public void statItemClick(String uiName, String dataType, String dataId, int position, Map<String, String> ext) {
        StatReporter.reportClicked(getPageName(), getPageDid(), getStatClassName(), uiName, dataType, dataId, position, getStatParams(ext));
    }

    private String getStatClassName() {
        return mCardStatInfo != null ? mCardStatInfo.getClassName() : getClass().getSimpleName();
    }

    private String getPageName() {
        Bundle args = mBindPage != null ? mBindPage.getArguments() : null;
        return args != null ? args.getString("KEY_JUMP_PAGENAME") : null;
    }

    private String getPageDid() {
        Bundle args = mBindPage != null ? mBindPage.getArguments() : null;
        return args != null ? String.valueOf(args.get("KEY_JUMP_PAGEDID")) : null;
    }

    private Map<String, String> getStatParams(Map<String, String> ext) {
        if (mStatJson == null) {
            return ext;
        }
        Map<String, String> map = new HashMap<String, String>();
        java.util.Iterator<String> keys = mStatJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, mStatJson.optString(key));
        }
        if (ext != null) {
            map.putAll(ext);
        }
        return map;
    }

    @Override
    public StatSource getParentStat() {
        return mBindPage;
    }

    @Override
    public StatEvent getStatInfo() {
        return mCardStatInfo;
    }
}

/*
 * Shows a card of praisable books, one row per item, and lets a signed-in user add a praise to a
 * book. parseData builds PraiseItem objects and picks the two most-praised indices into fisrt and
 * second; attachView then builds one CollectPraiseView row per item and marks those indices as
 * hot. selfPrepareData starts a praise-info request; its reply updates counts and praised flags
 * and then calls refrehAllView on the main thread. A successful praise request updates its row and
 * fetches the praise info again, so every row's count is refreshed.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageTabActivity;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.item.PraiseItem;
import com.qq.reader.module.bookstore.secondpage.view.CollectPraiseView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveMultiCard extends SecondPageBaseCard {


    /**
     * Top and bottom padding for each praise row, converted from dp once when the class loads.
     */
    private static final int DP_12 = DisplayUtils.dpToPx(12.0F);
    private LinearLayout mContainerView;
    private LayoutInflater mLayoutInflater;
    /**
     * Rows in item order: entry i is the view for item i, which refreshView depends on when it
     * looks rows up by position.
     */
    private ArrayList<CollectPraiseView> mViewSize = new ArrayList<>();
    /**
     * Indices of the two items with the most praises, set by parseData and refrehAllView; both
     * start at 0 until a ranking has been computed.
     */
    int fisrt = 0;
    int second = 0;

    public ActiveMultiCard(BaseNativePage page, String dis) {
        super(page, dis);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_active_multi_item_card;
    }

    @Override
    public void attachView() {
        super.setTitleView();
        super.setMoreView();
        statColumnExposure();
        // The inflater is only stored here, and addPariseView and refreshView do nothing while it
        // is null, so no rows exist before the first attachView.
        mLayoutInflater = (LayoutInflater) ReaderApplication.getApplicationImp().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mContainerView = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book_topraise_list);
        // Rows from an earlier attach are removed and mViewSize is cleared, so that row index i
        // matches item index i again.
        if (mContainerView.getChildCount() >= 0 ) {
            mContainerView.removeAllViews();
        }
        if (mContainerView.getChildCount() <= 0) {
            mViewSize.clear();

            // Builds one row per item and marks it hot when its index is one of the two top-ranked
            // indices.
            for (int i = 0; i < getItemList().size(); i++) {
                addPariseView(i, fisrt == i || second == i, mDis + "");
            }
        }
    }

    /**
     * 获取得赞数最多的两本
     */
    private int[] getBiggestTwo() {
        // Ranks items by praise count, highest first, and returns the indices of the top two. For
        // example, counts [5, 9, 9, 2] sort to indices [1, 2, 0, 3], which gives {1, 2}.
        ArrayList<PraiseRank> orderList = new ArrayList<PraiseRank>();
        for (int i = 0; i < getItemList().size(); i++) {
            PraiseRank rank = new PraiseRank();
            rank.index = i;
            rank.praiseCount = ((PraiseItem) (getItemList().get(i))).getPraiseCount();
            orderList.add(rank);
        }
        // Collections.sort is stable, so items with equal counts keep their list order and the
        // lower index ranks first.
        Collections.sort(orderList, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCount((PraiseRank) lhs, (PraiseRank) rhs);
            }

            public int compareByCount(PraiseRank lhs, PraiseRank rhs) {
                if (lhs.praiseCount > rhs.praiseCount) {
                    return -1;
                } else if (lhs.praiseCount < rhs.praiseCount) {

                    return 1;

                } else {
                    return 0;
                }

            }
        });

        // Returns two indices for two or more items, one index for a single item, and null for an
        // empty list. Callers check for null and loop over the array's length.
        if (orderList.size() >= 2) {
            return new int[] {orderList.get(0).index, orderList.get(1).index};
        } else if (orderList.size() == 1) {
            return new int[] {orderList.get(0).index};
        } else {
            return null;
        }
    }

    /**
     * Pairs an item's list position with its praise count, so the position survives the sort.
     */
    private class PraiseRank {
        int index;
        int praiseCount;
    }

    /**
     * 刷新所有控件
     */
    private void refrehAllView() {
        // Runs on the main thread after a praise-info reply. It re-ranks the items using the new
        // counts, adds rows for items that have no view yet, then rebinds every row.
        int[] biggest = getBiggestTwo();

        if (biggest != null) {
            for (int i = 0; i < biggest.length; i++) {
                if (i == 0) {
                    fisrt = biggest[i];
                } else if (i == 1) {
                    second = biggest[i];
                }
            }
        }
        String datas;
        // Creates views only for items beyond the current row count, so existing rows are reused
        // rather than rebuilt.
        if (mViewSize.size() < getItemList().size()) {
            datas = String.valueOf(System.currentTimeMillis());
            for (int i = mViewSize.size(); i < getItemList().size(); i++) {
                addPariseView(i, fisrt == i || second == i, datas);
            }
        }
        // Every row, old or new, is rebound so that its count, praised state and hot mark reflect
        // the latest data.
        for (int i = 0; i < getItemList().size(); i++) {
                refreshView(i, fisrt == i || second == i);
        }
    }


    /**
     * Rebinds an existing row to its item and sets fresh click listeners. The caller must make
     * sure mViewSize already has an entry at position; refrehAllView adds missing rows before it
     * calls this.
     */
    private void refreshView(final int position, boolean hot) {
        if (mLayoutInflater != null)
        {

            final CollectPraiseView praiseView = mViewSize.get(position);
            if (praiseView != null)
            {
                final PraiseItem praise = ((PraiseItem) getItemList().get(position));
                // updatePraise runs before getPraise, the same order sendParise uses after
                // changing the count and praised state, so the view model the row receives is
                // current.
                praise.updatePraise();
                CollectPraiseView.PraiseItem temp = praise.getPraise();
                // A top-ranked item with zero praises is not shown as hot.
                temp.setHot(hot && praise.getPraiseCount() > 0);
                praiseView.setViewData(temp);
                // A tap on the row records an item click and lets the item handle navigation.
                praiseView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        statItemClick("bid", String.valueOf(praise.getBookId()), position);
                        praise.handleClick(getEvnetListener());
                        StatProxy.onClick(v);
                    }
                });
                // A tap on the praise area sends the praise request when the user is logged in;
                // otherwise it asks the item to start login.
                praiseView.getLlPraise().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        statItemClick("点赞", "bid", String.valueOf(praise.getBookId()), position);
                        // 发起用户-点赞-接口
                        if (isLogin()) {
                            sendParise(praiseView, praise, praise.getBookId());
                        } else {
                            praise.requestLogin(getEvnetListener());
                        }
                        StatProxy.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * 添加一个本书
     */
    private void addPariseView(final int position, boolean hot, String datas)
    {
        // Creates a row, appends it to both the container and mViewSize, binds the item's data and
        // listeners, and records an exposure for the book. The rows are added in call order, so
        // callers pass positions in ascending order.
        if (mLayoutInflater != null)
        {
            final CollectPraiseView praiseView = new CollectPraiseView(ReaderApplication.getApplicationImp());
            praiseView.setPadding(0, DP_12, 0, DP_12);
            praiseView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mContainerView.addView(praiseView);
            mViewSize.add(praiseView);
            final PraiseItem praise = ((PraiseItem) getItemList().get(position));
            CollectPraiseView.PraiseItem temp = praise.getPraise();
            temp.setHot(hot && praise.getPraiseCount() > 0);
            praiseView.setViewData(temp);
            praiseView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statItemClick("bid", String.valueOf(praise.getBookId()), position);
                    praise.handleClick(getEvnetListener());
                    StatProxy.onClick(v);
                }
            });
            praiseView.getLlPraise().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    statItemClick("点赞", "bid", String.valueOf(praise.getBookId()), position);
                    // 发起用户-点赞-接口
                    if (isLogin()) {
                        sendParise(praiseView, praise, praise.getBookId());
                    } else if (getEvnetListener() != null) {
                        Activity context = getEvnetListener().getFromActivity();
                        if (context != null) {
                            if (context instanceof NativeBookStoreSecondpageTabActivity) {
                                praise.requestLogin((NativeBookStoreSecondpageTabActivity) context);
                            } else {
                                praise.requestLogin(getEvnetListener());
                            }
                        }
                    }
                    StatProxy.onClick(v);
                }
            });
            // Exposure is recorded only when a row is created, not when refreshView rebinds it.
            exposureStatics(praise.getBookId() + "", STATICS_TYPE_BOOK, position);
        }
    }


    /**
     * Maps the statistics type to the key that is reported: STATICS_TYPE_BOOK reports "bid" and
     * STATICS_TYPE_JZBTN reports "jump". Any other type reports nothing.
     */
    private void exposureStatics(String bid, int rankType, int position) {
        if (rankType == STATICS_TYPE_BOOK) {
            statItemExposure("bid", bid, position);
        } else if (rankType == STATICS_TYPE_JZBTN) {
            statItemExposure("jump", bid, position);
        }
    }

    public static final int STATICS_TYPE_BOOK = 1;
    public static final int STATICS_TYPE_JZBTN = 2;

    /**
     * Posts a praise for one book id through TaskScheduler. The reply is parsed on the callback's
     * thread, and each UI change is posted to the main looper so it runs on the UI thread. A parse
     * failure or a connection error is only printed and leaves the row unchanged.
     */
    private void sendParise(final CollectPraiseView praiseView, final PraiseItem praise, final long itemid) {

        PraiseNetTask praiseTask = new PraiseNetTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String strResult, long lParam) {
                try {
                    JSONObject json = new JSONObject(strResult);
                    final String msg = json.optString("msg");
                    final int bookCount = json.optInt("bookcount");
                    int code = json.optInt("code");
                    // Code -2 shows the server message and then runs a native action with
                    // function_type 3 through the event listener.
                    if (code == -2) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
                                NativeUrlBuilder builder = new NativeUrlBuilder(null);
                                builder.getBundle().putInt("function_type", 3);
                                builder.doAction(getEvnetListener());
                            }
                        });
                    } else if (code == -1) {
                        // Code -1 only shows the server message.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Any other code counts as success: the item is marked praised, its count
                        // is set to the returned bookcount, and its row is rebound.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
                                praise.setPraised(true);
                                praise.setPraiseCount(bookCount);
                                praise.updatePraise();
                                praiseView.setViewData(praise.getPraise());
                            }
                        });
                        // Fetches praise info for all items again, so the other rows' counts and
                        // the hot ranking are refreshed too.
                        getJzCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                e.printStackTrace();
            }
        }, itemid);
        TaskScheduler.getInstance().addTask(praiseTask);
    }

    /**
     * Replaces the item list with one PraiseItem per element of "list" and returns true only when
     * that array exists and is non-empty. A missing or empty array leaves the list empty and
     * returns false.
     */
    @Override
    public boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        boolean result = false;

        if (getItemList() != null) {
            getItemList().clear();
        }
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            int length = list.length();
            if (length > 0) {
                result = true;
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = list.getJSONObject(i);
                    CardItem priseItem = new PraiseItem();
                    priseItem.parseData(jsonObject);
                    addItem(priseItem);
                }
                // The top-two indices are computed here so that the first attachView can mark hot
                // rows before any praise-info reply arrives.
                int[]  biggest = getBiggestTwo();
                if (biggest != null) {
                    for (int i = 0; i < biggest.length; i++) {
                        if (i == 0) {
                            fisrt = biggest[i];
                        } else if (i == 1) {
                            second = biggest[i];
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Starts the asynchronous praise-info fetch and returns false.
     */
    @Override
    public boolean selfPrepareData() {
        getJzCount();
        return false;
    }

    /**
     * 获取点赞数
     */
    private void getJzCount() {
        // Requests this day's praise info and updates every item from the reply. Each map in the
        // reply is keyed by the book id written as a string.
        PraiseInfoTask farverTask = new PraiseInfoTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String strResult, long lParam) {
                try {
                    JSONObject json = new JSONObject(strResult);
                    JSONObject bookCount = json.optJSONObject("bookinfos");
                    JSONObject userFaver = json.optJSONObject("userinfo");
                    for (CardItem item : getItemList()) {
                        PraiseItem praiseItem = (PraiseItem) item;
                        // A count is replaced only when "bookinfos" has a non-null entry for the
                        // book; otherwise the parsed count stays.
                        if (bookCount != null && !bookCount.isNull(praiseItem.getBookId() + "")) {
                            praiseItem.setPraiseCount(bookCount.optInt(praiseItem.getBookId() + ""));
                        }
                        // Praised is true only when "userinfo" has a value greater than 0 for the
                        // book. A missing entry, or a missing map, clears the flag.
                        if (userFaver != null && !userFaver.isNull(praiseItem.getBookId() + "")) {
                            praiseItem.setPraised(userFaver.optInt(praiseItem.getBookId() + "") > 0 ? true : false);
                        } else {
                            praiseItem.setPraised(false);
                        }
                    }
                    // Item data is updated on the callback's thread, but the views are rebuilt on
                    // the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refrehAllView();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, final Exception e) {
                MonitorLog.debug("collect", "onConnectionError " + e);
            }
        });
        TaskScheduler.getInstance().addTask(farverTask);
    }

    /**
     * Request that adds a praise to the book given by itemid.
     */
    public static class PraiseNetTask extends ReaderProtocolJSONTask {
        public PraiseNetTask(ReaderTaskCallback callback, long itemid) {
            super(callback);
            mUrl = AppConfig3.baseUrl + "addBookFaver?bid=" + itemid;
        }
    }

    public static class PraiseInfoTask extends ReaderProtocolJSONTask {

        public PraiseInfoTask(ReaderTaskCallback callback) {
            super(callback);
            // The day parameter is the current time formatted as yyyyMMdd, using the device's
            // default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String day = format.format(System.currentTimeMillis());

            mUrl = AppConfig3.baseUrl + "queryWeekFaverInfo?day=" + day;
        }
    }
}

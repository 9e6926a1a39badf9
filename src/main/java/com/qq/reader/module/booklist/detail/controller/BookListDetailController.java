/*
 * Drives the book-list detail screen. It creates the first native page from a bundle and asks
 * NativePageLoader to fill it. Loaded pages come back through a weak-reference handler to
 * handleMessage, which merges them into currentPage or the pending nextPage and switches the
 * activity between loading, content, waiting-check and failure states. Paging keeps at most one
 * nextPage in flight, and appendNextPage merges it while keeping the list's scroll position. The
 * bookList taken from a loaded page is shared with the collect, uncollect, delete and
 * category-filter actions, which run their requests on TaskScheduler and post UI changes with
 * runOnUiThread.
 */
package com.qq.reader.module.booklist.detail.controller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.DbHandler;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.CollectBookListTask;
import com.qq.reader.common.readertask.protocol.DeleteBookListTask;
import com.qq.reader.common.readertask.protocol.UnCollectBookListTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.card.ItemBookCard;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.JsonNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerLimitTimeDiscountBuyPage;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookListDetailController implements Handler.Callback {

    private BookListDetailActivity detailActivity;
    /**
     * Copy of the first paging bundle. It is made once and reused for every later next-page
     * request, with the page index and "nextpage" signal written into it.
     */
    private Bundle pendingBundle = null;
    /**
     * Page the list shows. Loaded results are copied into this object instead of replacing it, so
     * the adapter keeps the same page instance.
     */
    public BaseNativePage currentPage = null;
    /**
     * Non-null only while a next-page load is pending or its result is waiting for appendNextPage.
     * loadNextPage will not start another load while it is set.
     */
    public BaseNativePage nextPage = null;
    public WeakReferenceHandler handler;
    /**
     * Null until the first BookListDetailPage result is handled. toggleFavorite checks for null;
     * the other actions read it directly.
     */
    public BookList bookList = null;
    
    public BookListDetailController(BookListDetailActivity activity){
        this.detailActivity = activity;
        handler = new WeakReferenceHandler(this);
    }
    
    /**
     * Errors from page creation are only printed; with a null page nothing is shown and no load
     * starts. Otherwise the empty page is bound first, the loading state is shown, and a load that
     * may read the cache is started.
     */
    public void loadFirstPage(Bundle bundle) {
        try {
            currentPage = NativePageFactory.getInstance().createPage(bundle, detailActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentPage != null && detailActivity != null) {
            detailActivity.showBooks(currentPage);
            detailActivity.showLoadingState();
            updateCacheAndView(true, false);
        }
    }
    
    public void loadNextPage(Bundle bundle){
        // One request at a time: an existing nextPage means a load is already pending.
        if (currentPage == null || nextPage != null) {
            return;
        }
        // When the current page reports no update, the footer switches to the no-more state
        // instead of loading.
        if (!currentPage.hasUpdate()) {
            if (detailActivity.listView != null) {
                detailActivity.listView.setFooterNoMore();
            }
            return;
        }
        
        if (pendingBundle == null) {
            pendingBundle = new Bundle(bundle);
        }

        // A non-zero version is sent as the page index. The "nextpage" signal makes
        // BookListDetailPage.buildUrl store buildSignal, so parseData leaves out the detail and
        // author cards for that page.
        long pageIndex = currentPage.getVersion();
        if(pageIndex!=0){
            pendingBundle.putLong("KEY_PAGEINDEX", pageIndex);
            pendingBundle.putString("URL_BUILD_PERE_SIGNAL","nextpage");
        }
        
        nextPage = NativePageFactory.getInstance().createPage(
                pendingBundle, detailActivity);
        // The loaded result reaches handleMessage through handler.
        nextPage.setMaxCount(1001);
        NativePageLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(),
                nextPage, handler, true);
    }
    
    public void reloadPage() {
        // Reloads the current page without reading the cache; the result arrives in handleMessage.
        currentPage.setMaxCount(1001);
        updateCacheAndView(false,true);
    }
    
    private void updateCacheAndView(boolean readCache, boolean async) {
        // A true return is taken to mean the page already holds data, so its books are shown at
        // once; otherwise the view waits for handleMessage.
        if (NativePageLoader.getInstance().loadPage(detailActivity, currentPage, handler, readCache)) {
            detailActivity.appendBooks(currentPage);
            detailActivity.showContentState();
        }
    }
    
    public void hideLoading() {
        detailActivity.setRefreshing(false);
        CommStat.record(53, 2);
    }

    public void onResume() {
        if (currentPage != null) {
            currentPage.refreshCards();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void appendNextPage() {
        int offset = 0;
        if (nextPage != null) {
            // An empty next page means the list is exhausted; clearing nextPage resets the paging
            // state.
            if (nextPage.getCards().size() <= 0) {
                detailActivity.listView.setFooterNoMore();
                nextPage = null;
            } else {
                currentPage.addMore(nextPage);
                detailActivity.listView.setFooterLoading();
                if (detailActivity.adapter != null) {
                    try {
                        // n is the last adapter position before the merge, and offset is the top
                        // of the second-to-last visible child. If the adapter has to be set again,
                        // the list is moved back to n at that offset so it does not jump. Example:
                        // 21 items and 8 visible children give n = 20 and the top of child 6.
                        int n = detailActivity.adapter.getCount() - 1;
                        int i1 = -2 + detailActivity.listView.getChildCount();
                        if (i1 >= 0 && i1 < detailActivity.listView.getChildCount()) {
                            View childView = detailActivity.listView.getChildAt(i1);
                            if (childView != null) {
                                offset = childView.getTop();
                            }
                        }
                        detailActivity.adapter.setPage(currentPage);
                        // Setting the adapter again loses the scroll position, which is why the
                        // selection is restored; otherwise a data-change notice keeps the
                        // position.
                        if ((detailActivity.adapter.needReset())
                                || (detailActivity.listView.getAdapter() == null)) {
                            detailActivity.listView.setAdapter(detailActivity.adapter);
                            if ((n >= 0) && (n < detailActivity.adapter.getCount()))
                                detailActivity.listView.setSelectionFromTop(n, offset);
                        } else {
                            detailActivity.adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Logger.e("NativePageFragmentforOther", e.getMessage());
                    }
                }

                // nextPage is cleared after merging so the next loadNextPage call can start.
                if (!currentPage.hasUpdate())
                    detailActivity.listView.setFooterNoMore();
                nextPage = null;
            }
        } else if (currentPage != null) {
            // Only for the limited-time discount page is its event list broadcast with action
            // BROADCAST_ACTION_FRAGMENT_NOTIFY.
            if (currentPage instanceof NativeServerLimitTimeDiscountBuyPage) {
                Intent intent = new Intent();
                intent.setAction("BROADCAST_ACTION_FRAGMENT_NOTIFY");
                intent.putExtra(
                        "EXTRA_PARAM_KEY_EVENT_LIST",
                        ((NativeServerLimitTimeDiscountBuyPage) currentPage).eventList);
                ReaderApplication.getApplicationImp().sendBroadcast(intent);
            }
            // First-page path: books are appended only when the page produced cards.
            List<BaseCard> cards = currentPage.getCards();
            if (cards != null && cards.size() > 0) {
                detailActivity.appendBooks(currentPage);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown what values return false, leaving the message unhandled here.
        boolean result = true;
        switch (msg.what) {
        // Both codes carry a loaded page in msg.obj.
        case 500000:
        case 500001:
            if (msg.obj != null){
                if (msg.obj instanceof BookListDetailPage) {
                    BaseNativePage newPage = (BaseNativePage) msg.obj;
                    // A cache key containing "nextpage" is treated as a next-page response;
                    // loadNextPage puts that signal into the request bundle.
                    if (newPage.getCacheKey().indexOf("nextpage") != -1) {
                        // With no pending request the late result is dropped.
                        if (nextPage == null) {
                            return true;
                        }
                        nextPage.copyFrom(newPage);
                        // Its books are added to the shared bookList so later actions see every
                        // loaded book.
                        ArrayList<BookListBook> tempBooks = ((BookListDetailPage) nextPage).bookList.getBooks();
                        bookList.getBooks().addAll(tempBooks);
                    } else {
                        
                        // First load or reload: currentPage takes the data, and the controller
                        // adopts the page's BookList object.
                        currentPage.copyFrom(newPage);
                        bookList = ((BookListDetailPage) currentPage).bookList;
                    }
                }else if (msg.obj instanceof BaseNativePage) {
                    currentPage.copyFrom(((BaseNativePage) msg.obj));
                }
                if (currentPage != null) {
                    if (currentPage instanceof BookListDetailPage) {
                        reportStat();
                        
                        // bsStatus 0 or 1 shows the content; any other value shows the
                        // waiting-check state with that status.
                        int bsStatus = bookList.getBsStatus();
                        if (0 == bsStatus || 1 == bsStatus) {
                            appendNextPage();
                            detailActivity.showContentState();
                        } else {
                            detailActivity.showWaitCheckState(bsStatus);
                        }
                        // The summary string holds the collect count and is parsed as an int, so
                        // an empty value is set to "0" before parseInt reads it.
                        if(TextUtils.isEmpty(bookList.getSummary())){
                            bookList.setSummary("0");
                        }
                        detailActivity.updateBottomCounts(bookList.getCommentCount(), Integer.parseInt(bookList.getSummary()), bookList.getFavCount(),bookList.getRank());
                    }
                }
            }else {
                Logger.d("LOGGER_NATIVE", "msg.obj == null");
            }
            break;
        // On load failure the failed state appears only if the list is absent or hidden, so
        // content already on screen stays; the more and share buttons are hidden in both cases.
        case 500004:
            hideLoading();
            if (detailActivity.listView == null || detailActivity.listView.getVisibility() == View.GONE) {
                detailActivity.showFailedState();
            }
            detailActivity.moreButton.setVisibility(View.GONE);
            detailActivity.shareButton.setVisibility(View.GONE);
            break;
        case 111:// 登录态失效
            CustomToast
                    .makeToast(ReaderApplication.getApplicationImp(), "登录态失效，请重新登录",
                            Toast.LENGTH_SHORT).show();
            // After the toast, the activity is asked to run function type 3.
            Bundle data = new Bundle();
            data.putInt("function_type", 3);
            detailActivity.doFunction(data);
            break;
        default:
            result = false;
        }

        return result;
    }

    private void reportStat() {
        DbHandler.getInstance().save(4, "" + bookList.getBookListId(),
                bookList.getTitle());
    }

    /**
     * Sends a delete request for the activity's booklistId. Every toast and the finish call are
     * posted with runOnUiThread.
     */
    public void deleteBookList() {
        ReaderProtocolTask task = new DeleteBookListTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e){
                detailActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                R.string.dialog_net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long accessSpeed){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, so such a reply takes the success
                    // branch.
                    int code = jsonObject.optInt("code");
                    switch (code) {
                    case 0:
                        detailActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                        "删除书单成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // Result code -1 equals Activity.RESULT_OK, and the deleted id is
                                // passed back to the caller.
                                intent.putExtra("key_booklist_id",
                                        bookList.getBookListId());
                                detailActivity.setResult(-1, intent);
                                detailActivity.finish();
                            }
                        });
                        break;
                    default:
                        detailActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                        "删除书单失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, detailActivity.booklistId);
        TaskScheduler.getInstance().execute(task);
    }

    /**
     * favCount is used as a collected flag: 0 starts a collect, and any other value starts an
     * uncollect. The stat event records that flag and the list id before the request is sent.
     */
    public void toggleFavorite() {
        if (bookList != null) {
            int isEnable = bookList.getFavCount();
            Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("type", String.valueOf(bookList.getFavCount()));
            hashMap.put("bid", Long.toString(bookList.getBookListId()));
            RDM.stat("event_D270", hashMap, detailActivity.getApplicationContext());

            if (isEnable == 0) {
                collectBookList();
            } else {
                uncollectBookList();
            }
        }
    }

    public void collectBookList() {
        // The collect control stays unclickable until a callback enables it again, which blocks
        // repeated requests while one is running.
        detailActivity.collectBottomLayout.setClickable(false);
        long bookListId = bookList.getBookListId();
        ReaderProtocolTask task = new CollectBookListTask(bookListId,
                new ReaderTaskCallback() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e){
                        detailActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                        R.string.pulldownview_failed, Toast.LENGTH_SHORT).show();
                                detailActivity.collectBottomLayout.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask readerProtocolTask, String result, long accessSpeed) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt and getString throw when a key is missing. The catch then
                            // skips the result runnable, but the re-enable runnable below still
                            // runs.
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("msg");
                            detailActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the collect count in the summary goes up by one,
                                    // so "12" becomes "13". favCount is set to 1, so the next
                                    // toggle uncollects.
                                    if (code == 0) {
                                        int mCollect = Integer.parseInt(bookList.getSummary());
                                        mCollect++;
                                        bookList.setSummary(""+mCollect);
                                        bookList.setFavCount(1);
                                        detailActivity.updateBottomCounts(bookList.getCommentCount(),Integer.parseInt(bookList.getSummary()),bookList.getFavCount(),bookList.getRank());                                        
                                        // The hint is shown only while the stored count is 0.
                                        // Storing 1 afterwards makes later collects show a toast
                                        // instead.
                                        int showCount = AppConfig.CollectHint.getCount();
                                        if (showCount == 0) {
                                            detailActivity.showCollectHint();
                                            showCount++;
                                            AppConfig.CollectHint.setCount(showCount);
                                        } else {
                                            CustomToast.makeToast(
                                                    ReaderApplication.getApplicationImp(),
                                                    "已收藏", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        CustomToast.makeToast(
                                                ReaderApplication.getApplicationImp(), message,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Posted after the result runnable, so the control is enabled again after
                        // the counts update, and also after a parse error.
                        detailActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                detailActivity.collectBottomLayout.setClickable(true);
                            }
                        });
                    }
                });
        TaskScheduler.getInstance().execute(task);
    }

    public void uncollectBookList() {
        // Works like collectBookList: the control stays disabled until a callback finishes.
        detailActivity.collectBottomLayout.setClickable(false);
        long bookListId = bookList.getBookListId();
        ReaderProtocolTask task = new UnCollectBookListTask(bookListId, new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e){
                detailActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                R.string.pulldownview_failed, Toast.LENGTH_SHORT).show();
                        detailActivity.collectBottomLayout.setClickable(true);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                    String result, long accessSpeed) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int code = jsonObject.getInt("code");
                    detailActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // Success lowers the count by one, so "13" becomes "12", and sets
                                // favCount to 0. Any other code shows a server-error toast.
                                int mCollect = Integer.parseInt(bookList.getSummary());
                                mCollect--;
                                bookList.setSummary(""+mCollect);
                                bookList.setFavCount(0);
                                detailActivity.updateBottomCounts(bookList.getCommentCount(),Integer.parseInt(bookList.getSummary()),bookList.getFavCount(),bookList.getRank());            
                                CustomToast.makeToast(
                                        ReaderApplication.getApplicationImp(),
                                        "已取消收藏", Toast.LENGTH_SHORT).show();
                            } else {
                                CustomToast.makeToast(
                                        ReaderApplication.getApplicationImp(),
                                        R.string.author_edit_fenda_server_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detailActivity.collectBottomLayout.setClickable(true);
                    }
                });
            }
        });
        TaskScheduler.getInstance().execute(task);
        
    }

    /**
     * Filters the book cards after the sizer card. Category 0 keeps every book; otherwise only
     * cards whose category type matches stay valid. Cards are marked rather than removed, and then
     * the adapter is reset and redrawn. currentPage must be a BookListDetailPage. Example: a sizer
     * at index 2 starts the scan at index 3, and a sizerPosition of -1 starts it at 0.
     */
    public void updateCategoryFilter(int categoryId) {
        List<BaseCard> list = currentPage.getCards();
        for (int i = ((BookListDetailPage) currentPage).getSizerPosition() + 1; i < list.size(); i++) {
            BaseCard card = list.get(i);
            if (card instanceof ItemBookCard) {
                if (categoryId == card.getCategoryType() || categoryId == 0) {
                    ((ItemBookCard) card).setDataReady();
                } else {
                    ((ItemBookCard) card).setInvalidData();
                }
            }
        }
        detailActivity.adapter.needReset();
        detailActivity.adapter.notifyDataSetChanged();
    }
    
}

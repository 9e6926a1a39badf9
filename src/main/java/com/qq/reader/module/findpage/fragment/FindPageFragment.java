package com.qq.reader.module.findpage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.qq.reader.R;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.findpage.cache.FindPageCacheManager;
import com.qq.reader.module.findpage.model.FindPageCardItem;
import com.qq.reader.module.findpage.page.FindPageNativePage;
import com.qq.reader.module.findpage.storage.FindPageStreamDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The find page's discovery stream ("Find_HomePage"). On opening, the stream kept in the database
 * shows at once (with the header cards of the file caches) while the server is asked; the
 * server's cards go on top, with a refresh card between them and what was there, and are kept.
 * A pull asks the server again; reaching the end carries on with the kept cards older than the
 * last one shown.
 */
public class FindPageFragment extends FindNativeCommonSwipeRefreshListFragment implements EventListener {

    /** refresh_type of a load: the server's page, the kept stream on opening, kept cards past the end */
    private static final int FROM_NET = 1;
    private static final int FROM_DB = 0;
    private static final int FROM_DB_MORE = 2;

    /** how many kept cards a load past the end adds */
    private static final int MORE_COUNT = 10;

    @Override
    protected int getLayoutResId() {
        return R.layout.native_page_fragment_list_layout;
    }

    @Override
    protected String getListViewCrashTag() {
        return "FindPageFragment";
    }

    @Override
    public void onLoading() {
        initRefreshBundle();
        loadDbCards(FROM_DB, null);
    }

    @Override
    protected void tryObtainDataWithNet(boolean showRedMsg, boolean isPull) {
        isNetLoading = true;
        super.tryObtainDataWithNet(showRedMsg, isPull);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadDbCards(FROM_DB_MORE, mEndCardDbID);
    }

    /**
     * Builds a page of the kept cards (the newest ones, or those older than the card endCardDbId)
     * off the main thread and hands it on as 32000001 (opening) or 32000002 (past the end).
     */
    private void loadDbCards(final int from, final String endCardDbId) {
        isDBLoading = true;
        TaskScheduler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                ArrayList<FindPageCardItem> items = FindPageStreamDao.getInstance().loadCards(from == FROM_DB, endCardDbId, MORE_COUNT);
                FindPageNativePage page = (FindPageNativePage) mHoldPage.createCopy();
                page.restoreFromCache(items, from, null, from == FROM_DB ? FindPageCacheManager.getInstance().load("findpagetop") : null);
                Message msg = mHandler.obtainMessage(from == FROM_DB ? 32000001 : 32000002, from, items.size(), page);
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void handleNewData(NativePageBase data, int refresh_type) {
        FindPageNativePage page = (FindPageNativePage) mHoldPage;
        if (refresh_type == FROM_DB_MORE) {
            for (BaseCard card : data.getCards()) {
                card.rebindPage(page);
                page.getCards().add(card);
            }
        } else if (refresh_type == FROM_NET) {
            page.insertCards(0, data);
            final ArrayList<FindPageCardItem> stream = ((FindPageNativePage) data).getDiscoverStreamList();
            TaskScheduler.getInstance().addTask(new ReaderIOTask() {
                @Override
                public void run() {
                    super.run();
                    FindPageStreamDao.getInstance().saveCards(stream);
                    FindPageStreamDao.getInstance().trimOldCards();
                }
            });
        } else if (!page.hasCards()) {
            // the kept stream fills the page first; the server's answer, asked for now, goes on top
            page.insertCards(0, data);
            reLoadData();
        }
    }

    /**
     * card_type: how many kept cards a load past the end found; none left shows the end.
     */
    @Override
    protected void handleFooterViewStatus(int result, int card_type) {
        if (result == FROM_DB_MORE && card_type == 0) {
            mXListView.setFooterNoMore();
        } else {
            mXListView.setFooterLoading();
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        Activity activity = getActivity();
        if (activity instanceof EventListener) {
            ((EventListener) activity).doFunction(bundle);
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }
}

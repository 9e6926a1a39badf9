/*
 * Fragment for the world news list page. Each network load also schedules a WorldNewsDataLoader on
 * a copy of the held page, and results come back as handler messages that handleMessageImp turns
 * into head merges, full replacements, next-page loads, refreshes or a failure page. On destroy it
 * asks WorldNewsController to refresh its cache and stores the visit time. doFunction adds click
 * and exposure reports for two function types.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.card.FooterNoDivier;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.view.CustomToast;

public class NativeFragmentOfWorldNews extends NativePageFragmentforOther {

    @Override public void onPreLoad() {
        super.onPreLoad();
        RDM.stat("event_Z641", null, getApplicationContext());
    }

    @Override
    protected void tryObtainDataWithNet(boolean headTS, boolean autoRebindCard) {
        super.tryObtainDataWithNet(headTS, autoRebindCard);

        // The loader gets a copy of the held page, so it builds cards without touching the page on
        // screen; the filled copy comes back in message 500012 and is copied in on the handler's
        // thread.
        WorldNewsDataLoader worldNewsDataLoader = new WorldNewsDataLoader(mHoldPage.createCopy(), mHandler);
        TaskScheduler.getInstance().addTask(worldNewsDataLoader);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {

        switch (msg.what) {
            // New cards are merged at the head of the list. The list is shown and redrawn only
            // when mergeLoadedCards reports that something was added.
            case 500001: {
                if (msg.obj != null && msg.obj instanceof WorldNewsPage) {
                    boolean hasNewData = ((WorldNewsPage) mHoldPage).mergeLoadedCards((BaseNativePage) msg.obj);
                    if (hasNewData) {
                        hideLoadingPage();
                        notifyData();
                    }
                }
                return true;
            }
            case 500000: {
                hideLoadingPage();
                return true;
            }
            case 500002:
                loadPageIfNone();
                return true;
            // WorldNewsDataLoader sends this with its filled page. The held page takes its
            // contents, and the list is redrawn even when obj is missing.
            case 500012:
                mPullDownView.setRefreshing(false);
                if (msg.obj != null && msg.obj instanceof WorldNewsPage) {
                    mHoldPage.copyFrom((BaseNativePage) msg.obj);
                }
                hideLoadingPage();
                notifyData();
                return true;
            // WorldNewsDataLoader sends this when the database returns no rows or its page is
            // null.
            case 500004:
                mPullDownView.setRefreshing(false);
                showFailedPage();
                return true;
            case 500005:
                loadNextPage();
                return true;
            case 7000002:
                refresh();
                return true;
            // Shows a login-expired toast, then passes function_type 3 to doFunction, which
            // forwards it to the base class.
            case 111:
                CustomToast.makeToast(getApplicationContext(), "登录态失效，请重新登录", 0).show();
                Bundle data = new Bundle();
                data.putInt("function_type", 3);
                doFunction(data);
                return true;
        }
        // Unhandled codes return false.
        return false;

    }


    @Override
    public void initCardListView(View view, boolean autoRebindCard) {
        super.initCardListView(view, autoRebindCard);
        if(mXListView!=null&&getContext()!=null){
            mXListView.setXListFooter(new FooterNoDivier(getContext()));
            // When the page reports no update, the footer is set to its no-more state right away.
            if(!mHoldPage.hasUpdate()){
                mXListView.setFooterNoMore();
            }
        }
    }

    /**
     * 加载
     */
    private void loadPageIfNone() {
        // Does nothing when a page is already held. Otherwise it creates one from enterBundle and
        // starts loading, or, with no bundle, just redraws and hides the loading view.
        if (mHoldPage == null) {
            if (enterBundle != null) {
                mHoldPage = NativePageFactory.getInstance().createPage(enterBundle, this);
                tryObtainDataWithNet(false, false);
            } else {
                notifyData();
                hideLoadingPage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WorldNewsController controller = WorldNewsController.getInstance();
        // Runs after super.onDestroy. The controller's cache is refreshed and the visit time is
        // set to now.
        controller.refreshCache();
        AppConfig.WorldNewsConfig.setLastVisitTime(System.currentTimeMillis());
    }

    @Override
    public void doFunction(Bundle data) {
        super.doFunction(data);
        int funcType = data.getInt("function_type");
        // Type 15 reports a click and type 16 an exposure. Both send the message id from
        // stat_params, or -1 when that key is absent.
        if (funcType == 15) {
            StatReporter.reportClicked("pn_world_message",null,"jump",
                    "message_id",String.valueOf(data.getLong("stat_params",-1)),null);
        } else if (funcType == 16) {
            StatReporter.reportShown("pn_world_message",null,"jump",
                    "message_id",String.valueOf(data.getLong("stat_params",-1)),null);
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }
}

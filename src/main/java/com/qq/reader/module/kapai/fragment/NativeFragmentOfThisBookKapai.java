/*
 * Lists the cards of one book as a three-column grid under the book's title. loadPage and
 * pull-to-refresh both fetch through tryObtainDataWithNet. notifyData then reads the
 * ThisBookKapaiPage result: it fills the adapter, toggles the empty view, shows a dialog for the
 * page's popup series, and queues a database write that stores state 3 for the book. mBookId is
 * set only inside notifyData, so the exposure, click and resume stats send the id stored by the
 * last notifyData, or null before the first one.
 */
package com.qq.reader.module.kapai.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.bean.KapaiStateBean;
import com.qq.reader.module.kapai.dialog.ObtainedKapaiDialog;
import com.qq.reader.module.kapai.handler.KapaiDatabase;
import com.qq.reader.module.kapai.page.ThisBookKapaiPage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 阅读页面卡牌列表碎片
 */
public class NativeFragmentOfThisBookKapai extends NativeCommonFragment {

    private TextView mTvTitle;
    private KapaiCardAdapter mKapaiGridAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private View mSuccessView;
    /**
     * Taken from the "bookrealid" argument and set to "" when that key is missing.
     */
    private String mBookId;

    @Override
    protected int getLayoutResId() {
        return R.layout.kapai_read_page_of_this_book_layout;
    }

    @Override
    protected void onLaunchSuccess() {
        super.onLaunchSuccess();
        // Pull-to-refresh is enabled only when the loaded page reports that it is refreshable.
        mRefreshLayout.setEnabled(mHoldPage.isRefreshable());
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        mSuccessView = rootView.findViewById(R.id.ll_success_view);
        mTvTitle = rootView.findViewById(R.id.profile_header_title);
        rootView.findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's normal back handling rather than finishing the
                // activity directly.
                if(getActivity()!=null){
                    getActivity().onBackPressed();
                }
                StatProxy.onClick(v);
            }
        });
        mRefreshLayout = rootView.findViewById(R.id.pull_down_list);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                loadPage();
            }
        });
        mKapaiGridAdapter = new KapaiCardAdapter();

        mKapaiGridAdapter.setOnItemListener(new KapaiCardAdapter.KapaiItemListener() {
            @Override
            public void onItemExposed(int pos) {
                // Stats are sent only when the held page is a ThisBookKapaiPage. pos indexes that
                // page's item list, so it must match the items the adapter was last given.
                if(mHoldPage instanceof ThisBookKapaiPage) {
                    ThisBookKapaiPage nativePage = (ThisBookKapaiPage) mHoldPage;

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bid", mBookId);
                    params.put("card_id",String.valueOf(nativePage.getKapaiItems().get(pos).getCardId()));
                    RDM.stat("event_B431",
                            params, ReaderApplication.getApplicationImp());
                }
            }

            @Override
            public void onItemClick(int pos) {
                if(mHoldPage instanceof ThisBookKapaiPage) {
                    ThisBookKapaiPage nativePage = (ThisBookKapaiPage) mHoldPage;

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bid", mBookId);
                    params.put("card_id",String.valueOf(nativePage.getKapaiItems().get(pos).getCardId()));
                    RDM.stat("event_B432",
                            params, ReaderApplication.getApplicationImp());
                }
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.kapai_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mKapaiGridAdapter);

    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        Map<String, String> params = new HashMap<String, String>();
        params.put("bid", mBookId);
        RDM.stat("event_B430",
                params, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void loadPage() {
        // Both the first load and pull-to-refresh arrive here, so every refresh is a network
        // request.
        tryObtainDataWithNet(false, true);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (mHoldPage instanceof ThisBookKapaiPage) {
            ThisBookKapaiPage nativePage = (ThisBookKapaiPage) mHoldPage;

            mTvTitle.setText(((ThisBookKapaiPage) mHoldPage).getBookName());
            mTvTitle.setTypeface(null);
            // The adapter is cleared first, so the grid holds only the items of this result.
            mKapaiGridAdapter.clearItems();
            mKapaiGridAdapter.setItems(nativePage.getKapaiItems());
            mKapaiGridAdapter.notifyDataSetChanged();
            // a book with no cards says so
            mSuccessView.findViewById(R.id.empty_view).setVisibility(nativePage.getKapaiItems().isEmpty() ? View.VISIBLE : View.GONE);
            //展示获得卡牌弹窗
            showKapaiDialog();
            // The book id is read after the dialog is shown, and only when arguments exist.
            // Without arguments, mBookId keeps its old value and no state is saved.
            if (mHoldPage.getArguments() != null) {
                mBookId = mHoldPage.getArguments().getString("bookrealid", "");
                updateThisBookKapaiState(mBookId);
            }
        }
    }

    /**
     * Queues the write as a ReaderDBTask on the TaskScheduler. Each call saves a new bean for the
     * book with state 3 and the current time in milliseconds.
     */
    private void updateThisBookKapaiState(final String bid) {

        TaskScheduler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                KapaiStateBean kapaiStateBean = new KapaiStateBean(bid);
                kapaiStateBean.setState(3);
                kapaiStateBean.setUpdateTime(System.currentTimeMillis());
                KapaiDatabase.getInstance().saveState(kapaiStateBean);
            }
        });
    }

    /**
     * Shows the dialog only when the page has popup series and the activity is neither missing nor
     * finishing. The extra button is added only for two or more series, and it just dismisses the
     * dialog.
     */
    private void showKapaiDialog() {
        if (mHoldPage instanceof ThisBookKapaiPage) {
            List<KapaiDetailInfo> popupSeries = ((ThisBookKapaiPage) mHoldPage).getPopSeries();
            if (popupSeries != null && popupSeries.size() > 0) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                final ObtainedKapaiDialog dialog = new ObtainedKapaiDialog(getFromActivity(), popupSeries);
                dialog.setTip(((ThisBookKapaiPage) mHoldPage).getPopTitle());
                if (popupSeries.size() >= 2) {
                    dialog.setButton("查看卡牌", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            StatProxy.onClick(v);
                        }
                    });
                }
                dialog.show();
            }
        }
    }

    @Override
    public void showSuccessPage() {
        // Success shows the list container and stops any refresh spinner. Failure hides the
        // container and also stops the spinner. Loading hides the container without touching the
        // spinner.
        super.showSuccessPage();
        mSuccessView.setVisibility(View.VISIBLE);
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showFailedPage(NativePage nativePage) {
        super.showFailedPage(nativePage);
        mSuccessView.setVisibility(View.GONE);
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showLoadingPage() {
        super.showLoadingPage();
        mSuccessView.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 1000 reloads the page from the network, whatever the resultCode.
            case 1000:
                loadPage();
                break;
        }
    }
}

package com.qq.reader.module.booklist.detail.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.booklist.detail.controller.BookListDetailController;
import com.qq.reader.module.booklist.detail.widget.HorizontalSizer;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.pullupdownlist.XListView;

/**
 * 书单详情: 书单信息, 作者, 分类筛选和书目; 底栏显示评论数和收藏状态.
 * 打开时带 key_booklist_id; 数据由 BookListDetailController 加载.
 */
public class BookListDetailActivity extends ReaderBaseActivity implements View.OnClickListener,
        EventListener, HorizontalSizer.OnItemSelectedListener {

    public static final String PAGE_NAME = "pn_booklist_detail";

    public long booklistId;
    public XListView listView;
    public BookStoreListAdapter adapter;
    public View moreButton;
    public View shareButton;
    public View collectBottomLayout;

    private BookListDetailController controller;
    private SwipeRefreshLayout refreshLayout;
    private View loadingLayout;
    private View failedLayout;
    private TextView waitCheckView;
    private TextView commentCountView;
    private TextView collectView;
    private Bundle pageBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_detail_layout);
        Bundle extras = getIntent().getExtras();
        pageBundle = extras != null ? new Bundle(extras) : new Bundle();
        booklistId = pageBundle.getLong("key_booklist_id");
        pageBundle.putString("KEY_JUMP_PAGENAME", PAGE_NAME);

        findViewById(R.id.profile_header_left_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.profile_header_title)).setText(R.string.booklist_detail_title);
        moreButton = findViewById(R.id.booklist_detail_more);
        shareButton = findViewById(R.id.booklist_detail_share);
        loadingLayout = findViewById(R.id.loading_layout);
        failedLayout = findViewById(R.id.loading_failed_layout);
        failedLayout.setOnClickListener(this);
        waitCheckView = (TextView) findViewById(R.id.booklist_detail_wait_check);
        commentCountView = (TextView) findViewById(R.id.booklist_detail_comment_count);
        collectView = (TextView) findViewById(R.id.booklist_detail_collect_text);
        collectBottomLayout = findViewById(R.id.booklist_detail_collect_layout);
        collectBottomLayout.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_down_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.reloadPage();
            }
        });
        listView = (XListView) findViewById(R.id.booklist_detail_list);
        listView.setXListViewListener(new XListView.OnLoadListener() {
            @Override
            public void onLoad() {
                controller.loadNextPage(pageBundle);
            }
        });
        adapter = new BookStoreListAdapter(this);

        controller = new BookListDetailController(this);
        controller.loadFirstPage(pageBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    /** 书单页建好后先挂到列表上, 数据到了再刷新 */
    public void showBooks(BaseNativePage page) {
        adapter.setPage(page);
        listView.setPullLoadEnable(page instanceof NativePageBase && ((NativePageBase) page).isPagingEnabled());
        listView.setAdapter(adapter);
    }

    public void appendBooks(BaseNativePage page) {
        adapter.setPage(page);
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        setRefreshing(false);
    }

    public void showLoadingState() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        waitCheckView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void showContentState() {
        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        waitCheckView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
    }

    public void showFailedState() {
        loadingLayout.setVisibility(View.GONE);
        waitCheckView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    /** 书单还在审核(或未通过): 不显示书目, 只显示状态 */
    public void showWaitCheckState(int bsStatus) {
        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        waitCheckView.setVisibility(View.VISIBLE);
        waitCheckView.setText(bsStatus == 2 ? R.string.booklist_detail_check_failed : R.string.booklist_detail_wait_check);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /** favState 0 为未收藏 */
    public void updateBottomCounts(int commentCount, int collectCount, int favState, int rank) {
        commentCountView.setText(getString(R.string.booklist_detail_comment_count, commentCount));
        collectView.setText(getString(favState == 0 ? R.string.booklist_detail_collect : R.string.booklist_detail_collected, collectCount));
    }

    public void showCollectHint() {
        CustomToast.makeToast(this, getString(R.string.booklist_detail_collect_hint), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_header_left_back) {
            finish();
        } else if (id == R.id.loading_failed_layout) {
            showLoadingState();
            controller.reloadPage();
        } else if (id == R.id.booklist_detail_collect_layout) {
            // a guest logs in first, then the list is collected
            if (LoginManager.isLoggedIn()) {
                controller.toggleFavorite();
            } else {
                setLoginNextTask(new LoginCallback2() {
                    @Override
                    public void onLoginResult(int result) {
                        if (result == 1) {
                            controller.toggleFavorite();
                        }
                    }
                });
                startLogin();
            }
        }
    }

    @Override
    public void onItemSelected(int categoryId, int position) {
        controller.updateCategoryFilter(categoryId);
    }

    @Override
    public void doFunction(Bundle bundle) {
        // 3: 登录态失效, 重新登录
        if (bundle != null && bundle.getInt("function_type") == 3) {
            startLogin();
        }
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }
}

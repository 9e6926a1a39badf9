/*
 * Shows one book list: a page of book cards in a pull-to-refresh list, a bottom bar with comment
 * and favorite counts, and share and more buttons in the header. onCreate copies the intent extras
 * into pageBundle, wires the views and hands loading to BookListDetailController. The controller
 * calls back into the show*State methods, showBooks, appendBooks and updateBottomCounts. Taps on
 * favorite and on a report reason go through runLoggedIn, so a guest logs in first; the share and
 * more buttons read the list the controller holds.
 */
package com.qq.reader.module.booklist.detail.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.BookListReportTask;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.controller.BookListDetailController;
import com.qq.reader.module.booklist.detail.widget.HorizontalSizer;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.share.card.ImageDownloadShare;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.ShareDialog;
import com.qq.reader.view.linearmenu.BaseLinearMenu;
import com.qq.reader.view.linearmenu.DefaultLinearMenu;
import com.qq.reader.view.linearmenu.ReportMenu;
import com.qq.reader.view.pullupdownlist.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书单详情: 书单信息, 作者, 分类筛选和书目; 底栏显示评论数和收藏状态.
 * 打开时带 key_booklist_id; 数据由 BookListDetailController 加载.
 */
public class BookListDetailActivity extends ReaderBaseActivity implements View.OnClickListener,
        EventListener, HorizontalSizer.OnItemSelectedListener {

    /**
     * Put into pageBundle under KEY_JUMP_PAGENAME, so every page load receives this name.
     */
    public static final String PAGE_NAME = "pn_booklist_detail";

    /**
     * Read from key_booklist_id, and 0 when the intent carries none; it also builds the share
     * address and the report request.
     */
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
    /**
     * A copy of the intent extras plus the page name; the same bundle goes to the first load and
     * to every next-page load.
     */
    private Bundle pageBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_detail_layout);
        Bundle extras = getIntent().getExtras();
        // Copying keeps the put below off the intent's own extras, and a missing extras bundle
        // still gives an empty one.
        pageBundle = extras != null ? new Bundle(extras) : new Bundle();
        booklistId = pageBundle.getLong("key_booklist_id");
        pageBundle.putString("KEY_JUMP_PAGENAME", PAGE_NAME);

        findViewById(R.id.profile_header_left_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.profile_header_title)).setText(R.string.booklist_detail_title);
        moreButton = findViewById(R.id.booklist_detail_more);
        shareButton = findViewById(R.id.booklist_detail_share);
        moreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        failedLayout = findViewById(R.id.loading_failed_layout);
        failedLayout.setOnClickListener(this);
        waitCheckView = (TextView) findViewById(R.id.booklist_detail_wait_check);
        commentCountView = (TextView) findViewById(R.id.booklist_detail_comment_count);
        collectView = (TextView) findViewById(R.id.booklist_detail_collect_text);
        collectBottomLayout = findViewById(R.id.booklist_detail_collect_layout);
        collectBottomLayout.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_down_list);
        // The listener reads controller only when the user pulls, which happens after controller
        // is set at the end of onCreate.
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
                // Each pull-up asks the controller for the next page with the same pageBundle.
                controller.loadNextPage(pageBundle);
            }
        });
        adapter = new BookStoreListAdapter(this);

        controller = new BookListDetailController(this);
        // Started last, so every view and the adapter exist before the controller can call back.
        controller.loadFirstPage(pageBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller gets every resume, including the first one right after onCreate.
        controller.onResume();
    }

    /** 书单页建好后先挂到列表上, 数据到了再刷新 */
    public void showBooks(BaseNativePage page) {
        adapter.setPage(page);
        // Pull-up loading is turned on only for a NativePageBase that has paging enabled; any
        // other page type shows a single page.
        listView.setPullLoadEnable(page instanceof NativePageBase && ((NativePageBase) page).isPagingEnabled());
        listView.setAdapter(adapter);
    }

    public void appendBooks(BaseNativePage page) {
        adapter.setPage(page);
        // Attaches the adapter when showBooks has not yet done so, then redraws the list and stops
        // the refresh spinner.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        setRefreshing(false);
    }

    public void showLoadingState() {
        // Each state method sets the loading view, the failed view, the wait-check text and the
        // list together, so exactly one of the four is visible afterwards.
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
        // Only the content state reveals the header's more and share buttons; the other states
        // leave them as they were.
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
        // bsStatus 2 shows the rejected text; any other value shows the waiting text.
        waitCheckView.setText(bsStatus == 2 ? R.string.booklist_detail_check_failed : R.string.booklist_detail_wait_check);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /** favState 0 为未收藏 */
    public void updateBottomCounts(int commentCount, int collectCount, int favState, int rank) {
        // Both texts are format strings: the comment count fills one, and the favorite count fills
        // whichever of the collect or collected strings favState picks.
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
            // The failed view works as a retry button: it switches back to the loading state and
            // asks for the page again.
            showLoadingState();
            controller.reloadPage();
        } else if (id == R.id.booklist_detail_collect_layout) {
            runLoggedIn(new Runnable() {
                @Override
                public void run() {
                    // Runs at once for a logged-in reader, or after a successful login.
                    controller.toggleFavorite();
                }
            });
        } else if (id == R.id.booklist_detail_share) {
            // the list's own address on the server, as the medal hall shares its own; shareUrl holds the maker's icon
            BookList bookList = controller.bookList;
            // For list 123 the shared web address is detailUrl followed by "?bsid=123"; the title
            // and summary come from the controller's list.
            new ShareDialog(this, new ImageDownloadShare().setWebUrl(AppConfig3.BookStoreUrls.detailUrl + "?bsid=" + booklistId)
                    .setThumbUrl(bookList.getShareUrl()).setTitle(bookList.getTitle()).setSummary(bookList.getDesc()).setTid(null)).show();
        } else if (id == R.id.booklist_detail_more) {
            showMoreMenu();
        }
    }

    /** a guest logs in first, then the action runs */
    private void runLoggedIn(final Runnable action) {
        // When logged in, the action runs at once. Otherwise the action waits in a login callback
        // and runs only when the result is 1; any other result drops it.
        if (LoginManager.isLoggedIn()) {
            action.run();
        } else {
            setLoginNextTask(new LoginCallback2() {
                @Override
                public void onLoginResult(int result) {
                    if (result == 1) {
                        action.run();
                    }
                }
            });
            startLogin();
        }
    }

    /** the reader's own list (isOwner, which AuthorInfoCard keeps as shareCount) is deleted, another's reported */
    private void showMoreMenu() {
        // A share count of 1 gets a one-item menu whose delete asks for confirmation first; any
        // other value gets the report menu.
        if (controller.bookList.getShareCount() == 1) {
            DefaultLinearMenu menu = new DefaultLinearMenu(this);
            menu.addItem(0, getString(R.string.bookstand_menu_del), null);
            menu.setOnItemClickListener(new BaseLinearMenu.ItemClickListener() {
                @Override
                public boolean onItemClick(int menuId, Bundle extras) {
                    new AlertDialog.AlertDialogBuilder(BookListDetailActivity.this).setTitle(R.string.bookstand_menu_del)
                            .setMessage(R.string.booklist_delete_msg)
                            .setPositiveButton(R.string.bookclub_reply_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after the confirm button is pressed; cancel just
                                    // closes the dialog.
                                    controller.deleteBookList();
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, null).create().show();
                    return true;
                }
            });
            menu.show();
        } else {
            new ReportMenu(this, 0, new ReportMenu.ReportSelectListener() {
                @Override
                public void onReasonSelected(final int reason) {
                    // A reason is sent only once the reader is logged in.
                    runLoggedIn(new Runnable() {
                        @Override
                        public void run() {
                            report(reason);
                        }
                    });
                }
            }).show();
        }
    }

    private void report(int reportType) {
        TaskScheduler.getInstance().addTask(new BookListReportTask(String.valueOf(booklistId), reportType, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String result, long contentLength) {
                // Starts at -1 so that an answer that isn't JSON, or has no code, counts as a
                // failure; only code 0 shows success.
                int code = -1;
                try {
                    code = new JSONObject(result).optInt("code", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showToast(code == 0 ? "已举报" : "出错啦，请稍后重试");
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // Network failures show the shared network error text.
                showToast(getString(R.string.dialog_net_error));
            }
        }));
    }

    private void showToast(final String text) {
        // Posting to the UI thread lets the task callbacks show a toast whatever thread they run
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(BookListDetailActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemSelected(int categoryId, int position) {
        // The controller refilters the list by the chosen category.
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
        // EventListener callers use this activity as the starting point for the screens they open,
        // as AudioBookItem does.
        return this;
    }
}

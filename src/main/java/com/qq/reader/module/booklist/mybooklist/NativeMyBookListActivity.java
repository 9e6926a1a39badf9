/*
 * Shows the signed-in user's book lists in one of three panels: a no-permission panel, an empty
 * panel that offers creation, or a list of cards. NativePageLoader loads the page and posts the
 * result back through mHandler. handleMessage stores the resulting BookListModel, and
 * refreshBookLists picks the panel and rebuilds the adapter's cards from the local draft plus the
 * model's book sheets, sorted by newest edit first. Deletion runs as a chain of messages:
 * doFunction records the target, the confirm dialog sends 12345016, that step sends 12345017 or
 * 12345018, and 12345017 rewrites the cards. Editor results arrive through onActivityResult or a
 * local commit broadcast, and both rebuild the same card layout and the header's right button.
 */
package com.qq.reader.module.booklist.mybooklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.DeleteBookListTask;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.editbooklist.BookListManager;
import com.qq.reader.module.booklist.mybooklist.adapter.BookListAdapter;
import com.qq.reader.module.booklist.mybooklist.model.BookListModel;
import com.qq.reader.module.booklist.mybooklist.page.BookListPage;
import com.qq.reader.module.booklist.mybooklist.card.MyBookListCard;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigBaseActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.pullupdownlist.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * bookListModel stays null until the first loaded page carries one, so most click handlers and
 * rebuild paths check it before reading quotas or book sheets.
 */
public class NativeMyBookListActivity extends NativeBookStoreConfigBaseActivity {

    // 标题
    private TextView titleView;
    /**
     * Header button whose label also serves as its mode. The click handler compares the label
     * against the same two strings that refreshBookLists, onActivityResult and message 12345017
     * set, so changing a label means changing it in each of those places.
     */
    private Button rightButton;
    /**
     * Loading, failure and list views are switched only through showLoading, showContent and
     * showLoadFailed, further down.
     */
    private View loadingLayout = null;
    /**
     * Dereferenced without a null check in showLoadFailed and hideLoadFailed, so initViews must
     * have run before either is called.
     */
    private View loadFailedLayout = null;

    /**
     * Its card list is replaced wholesale on each rebuild, and every rebuild in this class puts a
     * top card built from the model first, followed by one card per book list.
     */
    private BookListAdapter adapter;
    private ImageView backButton;
    /**
     * Looked up with the same id as bookListLayout, so the loading-state methods and the
     * panel-switch methods toggle the visibility of one and the same view.
     */
    private XListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Panel for users without creation rights; filled by fillNoRightLayout.
     */
    private View noRightLayout;
    /**
     * Panel for users who may create but have no draft and no book sheets.
     */
    private View hasRightNoBooklistLayout;
    private View bookListLayout;
    private final int defaultMode = 0;
    private Button createButton;
    private TextView collectButton;
    /**
     * Holds the draft most recently read from BookListManager during a card rebuild.
     */
    private BookList editingBookList;
    /**
     * Id of the book list the user asked to delete. The value -1 means none was recorded, and then
     * the 12345016 step sends no server request. The value is kept after a deletion and is
     * overwritten only when a new delete request carries an id.
     */
    private long deleteBookListId = -1;
    /**
     * True when the pending deletion targets the local draft. The draft path never talks to the
     * server and goes straight to the success step.
     */
    private boolean deleteIsDraft = false;
    private BookListModel bookListModel;
    /**
     * Set only by load message 500001. The first panel shown after that load reports event_D254,
     * with a type naming the panel, and then clears the flag, so further panel switches in the
     * same session send no extra report.
     */
    private boolean pendingStatReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views are bound before the receiver is registered and before
        // loading starts, because both showLoading and the receiver's handler touch these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_booklist_layout);
        initViews();
        // Registered for the whole activity lifetime and unregistered in onDestroy. The intent
        // filter carries only this action, which onReceive checks again.
        LocalBroadcastManager.getInstance(this).registerReceiver(commitResultReceiver,
                new IntentFilter("bookListCommitResult"));
        // The first load shows the loading panel. Later pull-to-refresh loads skip it and rely on
        // the swipe spinner.
        showLoading();
        loadPage(false);
    }

    protected void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        loadFailedLayout = findViewById(R.id.loading_failed_layout);
        // Retrying from the failure panel does not call showLoading, so the failure panel stays
        // visible until the next load message reaches handleMessage, where showContent hides it.
        loadFailedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage(false);
                StatProxy.onClick(v);
            }

        });
        backButton = findViewById(R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeMyBookListActivity.this.finish();
                StatProxy.onClick(v);
            }
        });

        titleView = findViewById(R.id.profile_header_title);
        titleView.setText(getResources().getString(R.string.my_book_list));
        rightButton = findViewById(R.id.profile_header_right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before any model has loaded there are no quotas to check, so a tap only records
                // the click.
                if (bookListModel == null) {
                    StatProxy.onClick(v);
                    return;
                }
                // The action is chosen by the button's current label, either create or edit draft.
                // Any other label does nothing except record the click.
                String rightTxt = rightButton.getText().toString();
                if (!TextUtils.isEmpty(rightTxt)) {
                    // Reports event_D256 with type 1 (the empty panel's create button reports type
                    // 0). It then applies three guards in order: total quota, daily limit, and a
                    // book list still committing. Each guard shows a toast and returns early.
                    if (rightTxt.equals("创建书单")) {

                        // 统计
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", "1");
                        RDM.stat("event_D256", map, ReaderApplication.getApplicationImp());

                        if (bookListModel != null) {
                            // 当日创建数量判断
                            int totalCount = bookListModel.getLimitCreateNum();
                            int countPerDay = bookListModel.getTodayLimitSubNum();
                            int todayCount = bookListModel.getTodaySubNum();
                            BookList draftBookList = bookListModel.getCommittingBookList();

                            int localCount = bookListModel.getLocalCount();
                            int onlineCount = bookListModel.getOnlineCount();

                            // The code treats local and online counts both at zero or below as
                            // meaning the quota is used up, and it shows getLimitCreateNum as the
                            // cap. For example, a cap of 5 gives the message that at most 5 can be
                            // created and the limit is reached.
                            if ((localCount <= 0) && (onlineCount <= 0)) {
                                showToast("最多可创建" + totalCount + "个，已达上限");

                                StatProxy.onClick(v);
                                return;
                            }

                            // This is an equality test. Example: a daily limit of 3 and 3 created
                            // today shows the "at most 3 per day" toast; with 2 created today the
                            // check passes.
                            if (countPerDay == todayCount) {
                                showToast("每天最多可创建" + countPerDay + "个");
                                StatProxy.onClick(v);
                                return;
                            }

                            // The committing list is set in onActivityResult when the editor
                            // returns state 102, and cleared by the commit broadcast for the same
                            // id. While it is set, no second creation can start.
                            if (draftBookList != null) {
                                showToast("书单提交中，请稍后");
                                StatProxy.onClick(v);
                                return;
                            }

                            // 进入创建页面
                            JumpUtil.goToEditBookList(NativeMyBookListActivity.this, bookListModel.getCreateParams(), null);
                        }
                    } else if (rightTxt.equals("编辑草稿")) {
                        // 进入编辑页面
                        if (null != bookListModel) {
                            JumpUtil.goToEditBookList(NativeMyBookListActivity.this, bookListModel.getCreateParams(), null);
                        }
                    }
                }
                // This records the click on the paths that fall through; each early return above
                // records it itself.
                StatProxy.onClick(v);
            }

        });
        noRightLayout = findViewById(R.id.my_booklist_no_right_layout);
        hasRightNoBooklistLayout = findViewById(R.id.my_booklist_has_right_no_booklist_layout);
        bookListLayout = findViewById(R.id.my_booklist_layout);

        // 下拉刷新
        refreshLayout = findViewById(R.id.pull_down_list);
        // Pull-to-refresh reloads the page without the loading panel. handleMessage stops the
        // spinner for messages 500000, 500001 and 500004.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadPage(false);
            }

        });
        listView = findViewById(R.id.my_booklist_layout);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);

        // 创建
        createButton = findViewById(R.id.booklist_create_btn);
        // This button on the empty panel opens the editor directly, without the quota guards used
        // by the header button, and reports event_D256 with type 0.
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入创建页面
                // 统计
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "0");
                RDM.stat("event_D256", map, ReaderApplication.getApplicationImp());
                if (bookListModel != null) {
                    JumpUtil.goToEditBookList(NativeMyBookListActivity.this, bookListModel.getCreateParams(), null);
                }
              StatProxy.onClick(v);
            }
        });

        // 收藏
        collectButton = findViewById(R.id.my_booklist_collect_tv);
        // Reports event_D255 only when a model exists. Type 2 means no rights (creation limit 0 or
        // authority flag 1). Type 0 means no draft and no book sheets. Type 1 covers everything
        // else. The collection page opens even with no model.
        collectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 统计
                if (bookListModel != null) {
                    HashMap<String, String> map = new HashMap<>();
                    // The draft is read straight from BookListManager rather than from the model,
                    // so it reflects local state even before a reload.
                    BookList draftBookList = BookListManager.getInstance().loadDraft();
                    ArrayList<BookList> localBookLists = bookListModel.getBookSheets();
                    if ((bookListModel.getActLimitCreateNum() == 0) || (bookListModel.getVipOrLvAuthorityFlag() == 1)) {
                        // 无权限
                        map.put("type", "2");
                    } else {
                        if ((draftBookList == null) && ((localBookLists == null) || (localBookLists.size() < 1))) {
                            // 创建收藏
                            map.put("type", "0");
                        } else {
                            // 编辑或者提交中
                            map.put("type", "1");
                        }
                    }
                    RDM.stat("event_D255", map, ReaderApplication.getApplicationImp());
                }
                JumpUtil.goToCollectBook(NativeMyBookListActivity.this, 0, null);

                StatProxy.onClick(v);
            }
        });

    }

    /**
     * Builds a request for the page named MyBookListPage and hands it to the shared loader along
     * with mHandler. Results come back to handleMessage as 500000 or 500001, with the page in obj,
     * or as 500004, which shows the failure panel. Every call in this class passes false for the
     * preview flag.
     */
    private void loadPage(boolean isPreviewModel) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_JUMP_PAGENAME", "MyBookListPage");
        BaseNativePage page = NativePageFactory.getInstance().createPage(bundle, this);
        NativePageLoader.getInstance().loadPage(this.getApplicationContext(), page, mHandler, isPreviewModel, 4);

    }

    /**
     * Makes the no-permission panel the only visible one of the three and fills it from the model.
     */
    private void showNoRightLayout(BookListModel model) {

        noRightLayout.setVisibility(View.VISIBLE);
        fillNoRightLayout(noRightLayout, model);

        hasRightNoBooklistLayout.setVisibility(View.GONE);
        bookListLayout.setVisibility(View.GONE);
    }

    /**
     * Returns without changes when the view or the model is null. Avatar and level are filled only
     * when a login user exists, so a logged-out user keeps whatever the layout shows by default.
     */
    private void fillNoRightLayout(View view, BookListModel model) {
        if ((view == null) || (model == null)) {
            return;
        }
        ImageView userIcon = view.findViewById(R.id.user_icon);
        TextView userVip = view.findViewById(R.id.user_vip);
        TextView tipText = view.findViewById(R.id.tip_text);
        TextView upgradeVip2Vip = view.findViewById(R.id.upgrade_vip);

        // 用户头像 VIP等级
        LoginUser loginUser = LoginManager.getLoginUser();
        if (loginUser != null) {
            String userIconUrl = loginUser.getAvatarUrl();
            ImageLoader.getInstance(this)
                    .displayImage(userIconUrl, userIcon, ImageOptionsProvider.getInstance().getLocalStoreCoverOptions());
            // The level label is "VIP" plus the number; a VIP level of 5 shows "VIP5".
            userVip.setText("VIP" + loginUser.getVipLevel());
        }

        // 无权限状态
        int right = model.getVipOrLvAuthorityFlag();
        // Authority flag 1 shows a fixed "contact support" tip, hides the upgrade link and reports
        // type 3. Any other value shows the server's no-authority text, shows the link and reports
        // type 2.
        if (right == 1) {
            tipText.setText("如有疑问请联系客服");
            upgradeVip2Vip.setVisibility(View.GONE);

            if (pendingStatReport) {
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "3");
                RDM.stat("event_D254", map, ReaderApplication.getApplicationImp());
                pendingStatReport = false;
            }

        } else {
            tipText.setText(model.getNoAuthorityDesc());
            upgradeVip2Vip.setVisibility(View.VISIBLE);

            if (pendingStatReport) {
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "2");
                RDM.stat("event_D254", map, ReaderApplication.getApplicationImp());
                pendingStatReport = false;
            }
        }

        // A new listener is set on each fill and replaces the previous one, so refilling the panel
        // does not stack handlers.
        upgradeVip2Vip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help page id depends on AppConfig2.isTestEnvironment. The relative page
                // address is passed to JumpUtil.openWebPage unchanged.
                int helpId = 1012;
                if (AppConfig2.isTestEnvironment) {
                    helpId = 1122;
                }
                String strUrl = "helpDetail.html?id=" + helpId + "&tf=1";
                JumpUtil.openWebPage(NativeMyBookListActivity.this, strUrl, null);

                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Shows only the empty panel for users who may create. A pending load report is sent as type
     * 0.
     */
    private void showNoBooklistLayout(BookListModel model) {
        // 有权限
        noRightLayout.setVisibility(View.GONE);
        hasRightNoBooklistLayout.setVisibility(View.VISIBLE);
        fillNoBooklistLayout(hasRightNoBooklistLayout, model);

        bookListLayout.setVisibility(View.GONE);

        if (pendingStatReport) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "0");
            RDM.stat("event_D254", map, ReaderApplication.getApplicationImp());
            pendingStatReport = false;
        }

    }

    /**
     * Fills the empty panel. Like fillNoRightLayout, it returns silently on a null view or model
     * and fills user info only when logged in.
     */
    private void fillNoBooklistLayout(View view, BookListModel model) {
        if ((view == null) || (model == null)) {
            return;
        }
        ImageView userIcon = view.findViewById(R.id.user_icon);
        TextView userVip = view.findViewById(R.id.user_vip);
        TextView userCanCreateNum = view.findViewById(R.id.user_can_create_num);
        TextView adTxt = view.findViewById(R.id.ad_txt);

        // 用户头像 VIP等级
        LoginUser loginUser = LoginManager.getLoginUser();
        if (loginUser != null) {
            String userIconUrl = loginUser.getAvatarUrl();
            ImageLoader.getInstance(this)
                    .displayImage(userIconUrl, userIcon, ImageOptionsProvider.getInstance().getLocalStoreCoverOptions());
            userVip.setText("VIP" + loginUser.getVipLevel());
        }

        // A creation limit of 10 produces the line "总共可创建10个书单" (10 book lists can be created in
        // total).
        int canCreateNum = model.getLimitCreateNum();
        // 可创建个数
        userCanCreateNum.setText("总共可创建" + canCreateNum + "个书单");

        // 广告文案
        String ad = model.getAdTxt();
        // A null or empty ad text hides the ad line entirely, instead of leaving a blank row.
        if (TextUtils.isEmpty(ad)) {
            adTxt.setVisibility(View.GONE);
        } else {
            adTxt.setVisibility(View.VISIBLE);
            adTxt.setText(ad);
        }
        // 荣誉标识
        ImageView honorSign = view.findViewById(R.id.iv_honor_sign);
        // The honor badge is shown only when getHaveHonor returns exactly 1; any other value hides
        // it.
        honorSign.setVisibility(model.getHaveHonor() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows only the list panel. Besides refreshBookLists, it is also called by onActivityResult
     * and the commit receiver before they rebuild cards. A pending load report is sent as type 1.
     */
    private void showBookListLayout() {
        // 有权限
        noRightLayout.setVisibility(View.GONE);
        hasRightNoBooklistLayout.setVisibility(View.GONE);
        bookListLayout.setVisibility(View.VISIBLE);

        if (pendingStatReport) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "1");
            RDM.stat("event_D254", map, ReaderApplication.getApplicationImp());
            pendingStatReport = false;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 500000:
            case 500001:
                // Only 500001 arms the panel report. A 500000 load explicitly disarms it, so that
                // load sends no event_D254.
                if (msg.what == 500001) {
                    pendingStatReport = true;
                } else {
                    pendingStatReport = false;
                }

                // showContent runs before any panel is chosen. It makes the list view visible, and
                // refreshBookLists may then hide it again, because it is the same view as
                // bookListLayout.
                showContent();
                // The model is replaced whenever obj is a BookListPage, even if its code is not 0.
                // With a non-zero code the panels and cards are left as they were, but later
                // actions read the new model.
                if (msg.obj != null && msg.obj instanceof BookListPage) {
                    BookListPage page = (BookListPage) msg.obj;
                    if (page != null) {
                        bookListModel = page.getModel();
                        if ((bookListModel != null) && bookListModel.getCode() == 0) { // 错误码为0
                            refreshBookLists();
                        }
                    }
                }

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                return true;
            // A failed load stops the spinner and ends on the failure panel. showContent runs
            // first and is then overridden by showLoadFailed.
            case 500004:
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                showContent();
                showLoadFailed();
                return true;
            // First delete step. A draft was already removed from BookListManager in the dialog,
            // so it goes straight to 12345017. A server book list is deleted only when an id was
            // recorded, and the callback replies through mHandler instead of touching views.
            case 12345016: {
                if (deleteIsDraft) {
                    mHandler.sendEmptyMessage(12345017);
                } else {
                    if (deleteBookListId != -1) {
                        DeleteBookListTask task = new DeleteBookListTask(new ReaderTaskCallback() {
                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask protocolTask,
                                    String json,
                                    long timespan) {
                                // A response with code 0 sends 12345017. Any other code,
                                // unparseable JSON or a connection error sends 12345018, which
                                // only shows a failure toast and leaves the cards unchanged.
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int code = jsonObject.optInt("code");
                                    if (code == 0) { // 删除成功

                                        mHandler.sendEmptyMessage(12345017);

                                    } else { // 删除失败
                                        mHandler.sendEmptyMessage(12345018);
                                    }
                                } catch (Exception e) {
                                    mHandler.sendEmptyMessage(12345018);
                                }
                            }

                            @Override
                            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                                mHandler.sendEmptyMessage(12345018);

                            }
                        }, deleteBookListId);

                        TaskScheduler.getInstance().addTask(task);

                    }
                }

            }

                return true;

            // Second delete step, run on success. It updates the cards and the model's book sheets
            // and then confirms with a toast. All of this is skipped when the adapter is null.
            case 12345017: {
                if (null != adapter) {
                    ArrayList<BaseCard> realBookLists = new ArrayList<BaseCard>();
                    ArrayList<BaseCard> localCards = adapter.getCards();
                    // Despite its name, topCount counts the cards whose getIsTop is false, meaning
                    // the book-list cards. For example, cards [top, A] give 1: the only list was
                    // just deleted.
                    int topCount = 0;
                    if ((localCards != null) && (localCards.size() > 0)) {
                        for (BaseCard card : localCards) {
                            if ((card instanceof MyBookListCard) && (!((MyBookListCard) card).getIsTop())) {

                                topCount += 1;
                            }
                        }

                        // With no lists left, the panel switches to no-permission (authority flag
                        // 1 or creation limit 0) or to the empty panel, and the header button is
                        // hidden. Without a model, no panel changes.
                        if (topCount == 1) {
                            // 删除了最后一本
                            if (bookListModel != null) {

                                int right = bookListModel.getVipOrLvAuthorityFlag();
                                int canCreate = bookListModel.getActLimitCreateNum();
                                if ((right == 1) || (canCreate == 0)) {
                                    showNoRightLayout(bookListModel);
                                } else {
                                    showNoBooklistLayout(bookListModel);
                                }
                                rightButton.setVisibility(View.GONE);
                            }

                        } else {
                            // Otherwise the cards are copied and the first matching card is
                            // removed. For a draft, that is the first book-list card in state 101;
                            // for a server list, the card whose id equals deleteBookListId.
                            realBookLists.addAll(localCards);
                            for (int i = 0; i < realBookLists.size(); i++) {
                                BaseCard card = realBookLists.get(i);
                                if ((card instanceof MyBookListCard) && (!((MyBookListCard) card).getIsTop())) {
                                    BookList list = ((MyBookListCard) card).getBookList();
                                    if (list != null) {
                                        if (deleteIsDraft) {
                                            if (list.getBookListState() == 101) {

                                                // Breaking right after the removal means exactly one
                                                // card goes, and no index is read after the list
                                                // shifts.
                                                realBookLists.remove(i);
                                                break;
                                            }

                                        } else {
                                            long bookListId = list.getBookListId();
                                            if (deleteBookListId == bookListId) {
                                                realBookLists.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // For a draft, the cards are rebuilt from the model's book sheets
                            // alone, so the deleted draft is left out even if the copy above held
                            // no state-101 card. This path reads bookListModel without a null
                            // check.
                            if (deleteIsDraft) {
                                ArrayList<BookList> localBookLists = bookListModel.getBookSheets();
                                ArrayList<BaseCard> cards = new ArrayList<>();
                                ArrayList<BookList> sortBookLists = new ArrayList<>();
                                MyBookListCard card0 = new MyBookListCard("");
                                card0.setIsTop(true);
                                card0.setMyBookListModel(bookListModel);
                                card0.setEventListener(NativeMyBookListActivity.this);
                                cards.add(card0);
                                if ((localBookLists != null) && (localBookLists.size() > 0)) {
                                    sortBookLists.addAll(localBookLists);
                                }
                                sortBookLists = sortBookLists(sortBookLists);

                                for (int i = 0; i < sortBookLists.size(); i++) {
                                    MyBookListCard card = new MyBookListCard("");
                                    card.setIsTop(false);
                                    card.setBookList(sortBookLists.get(i));
                                    card.setEventListener(NativeMyBookListActivity.this);
                                    cards.add(card);
                                }
                                adapter.clear();
                                adapter.setCards(cards);
                                adapter.notifyDataSetChanged();

                            } else {
                                adapter.clear();
                                adapter.setCards(realBookLists);
                                adapter.notifyDataSetChanged();
                            }

                            // The header label follows whether a draft still exists in
                            // BookListManager after the deletion.
                            BookList draft = BookListManager.getInstance().loadDraft(); // 检查草稿
                            if (draft == null) {
                                rightButton.setText("创建书单");
                            } else {
                                rightButton.setText("编辑草稿");
                            }

                            updateRightButtonColor();

                        }

                        // 删除数据中指定id
                        ArrayList<BookList> localBookLists = bookListModel.getBookSheets();
                        if ((localBookLists != null) && (localBookLists.size() > 0)) {
                            for (BookList list : localBookLists) {
                                if (list.getBookListId() == deleteBookListId) {
                                    localBookLists.remove(list);
                                    break;
                                }
                            }
                        }
            
                        // The toast appears in both the last-list branch and the rebuild branch.
                        showToast("已删除");
                       }
                }

            }

                return true;

            // Reached on an error or non-zero server code, or straight from the dialog when
            // deleting a server list offline.
            case 12345018: // 删除失败
                showToast("网络异常，删除失败");

                return true;

            // A full reload that shows the loading panel first, unlike pull-to-refresh, which
            // keeps the current panel while loading.
            case 12345019: { // 重新加载
                showLoading();
                loadPage(false);
            }

                return true;
            // Sent by the commit receiver when offline. It rebuilds the cards from the local draft
            // plus the model's sheets with no network load, and leaves the panels and header
            // button as they are.
            case 12345023: { // 本地提交结果回调，刷新列表

                // Without a model there are no sheets or quotas to build a top card from, so the
                // message is dropped.
                if (null == bookListModel) {
                    return true;
                }

                ArrayList<BookList> localBookLists = bookListModel.getBookSheets();
                BookList draft = BookListManager.getInstance().loadDraft();
                ArrayList<BaseCard> cards = new ArrayList<>();
                ArrayList<BookList> sortBookLists = new ArrayList<>();
                MyBookListCard card0 = new MyBookListCard("");
                card0.setIsTop(true);
                card0.setMyBookListModel(bookListModel);
                card0.setEventListener(NativeMyBookListActivity.this);
                cards.add(card0);

                if (draft != null) {
                    editingBookList = draft;
                    sortBookLists.add(draft);
                }

                if ((localBookLists != null) && (localBookLists.size() > 0)) {
                    sortBookLists.addAll(localBookLists);
                }
                sortBookLists = sortBookLists(sortBookLists);

                for (int i = 0; i < sortBookLists.size(); i++) {
                    MyBookListCard card = new MyBookListCard("");
                    card.setIsTop(false);
                    card.setBookList(sortBookLists.get(i));
                    card.setEventListener(NativeMyBookListActivity.this);
                    cards.add(card);
                }
                adapter.clear();
                adapter.setCards(cards);
                adapter.notifyDataSetChanged();

            }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Handles the "delete_booklist" function (matched ignoring case). The id and draft flag are
     * read only when present, otherwise the earlier values stay. Example: id 42 with is_draft
     * false opens dialog 706, and confirming sends 12345016, which asks the server to delete list
     * 42.
     */
    @Override
    public void doFunction(Bundle bundle) {

        super.doFunction(bundle);
        if (bundle.containsKey("function")) {
            String function = bundle.getString("function");

            if (!TextUtils.isEmpty(function)) {
                if (function.equalsIgnoreCase("delete_booklist")) {
                    if (bundle.containsKey("delete_booklist_id")) {
                        deleteBookListId = bundle.getLong("delete_booklist_id");
                    }

                    if (bundle.containsKey("delete_booklist_is_draft")) {
                        deleteIsDraft = bundle.getBoolean("delete_booklist_is_draft");
                    }
                    // Dialog id 706 is built in createDialog below.
                    this.showFragmentDialog(706);
                }
            }
        }

    }

    /**
     * Builds the delete confirmation for id 706. Every other id falls through to the base class.
     */
    @Override
    protected Dialog createDialog(int id, Bundle args2) {
        Dialog dialog = null;

        switch (id) {
            case 706:
                dialog = new AlertDialog.AlertDialogBuilder(this).setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.bookstand_menu_del).setMessage(R.string.booklist_delete_msg)
                        .setPositiveButton(R.string.bookclub_reply_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The draft is deleted locally as soon as the user confirms,
                                // before any network check, so deleting a draft works offline.
                                if (deleteIsDraft) { // 删除草稿
                                    BookListManager.getInstance().deleteDraft();
                                }

                                // 统计
                                RDM.stat("event_D258", null, ReaderApplication.getApplicationImp());

                                // Deleting a server list offline goes straight to the failure
                                // toast. A draft deletion always proceeds to 12345016, which
                                // forwards it to 12345017.
                                if ((!NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp()))
                                        && (!deleteIsDraft)) {
                                    mHandler.sendEmptyMessage(12345018);
                                } else {
                                    mHandler.sendEmptyMessage(12345016);
                                }

                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                break;
            default:
                break;
        }
        return dialog == null ? super.createDialog(id, args2) : dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot fire against a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commitResultReceiver);
    }

    /**
     * Raw Comparator that casts both arguments to BookList, so the lists it sorts must hold only
     * BookList objects. It orders by last edit time, newest first.
     */
    static class BookListTimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((BookList) o1, (BookList) o2);
        }
        
        /**
         * Uses explicit comparisons instead of subtracting the longs, so large time gaps cannot
         * overflow an int result. Example: times 100 and 200 return 1, so the list edited at 200
         * sorts first.
         */
        public int compareTime(BookList bookList1, BookList bookList2) {
            long lastEditTime1 = bookList1.getLastEditTime();
            long lastEditTime2 = bookList2.getLastEditTime();
            // 按最近编辑时间倒序
            if (lastEditTime1 < lastEditTime2) {
                return 1;
            }
            if (lastEditTime1 > lastEditTime2) {
                return -1;
            }
            
            return 0;
        }
    }

    /**
     * Handles the editor's return for any request code. If a bookList extra arrives and a model
     * exists, it shows the list panel, rebuilds cards for state 102 (committing) or 101 (draft
     * saved), and then updates the header button. Other states update only the button. No data at
     * all triggers a full refreshBookLists from the current model.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            BookList commitBookList = data.getParcelableExtra("bookList");
            if ((commitBookList != null) && (bookListModel != null)) {
                showBookListLayout();
                int state = commitBookList.getBookListState();
                if (state == 102) { // 提交中
                    // 添加提交中项

                    bookListModel.setCommittingBookList(commitBookList);

                    ArrayList<BookList> localBookLists = bookListModel.getBookSheets();
                    ArrayList<BaseCard> cards = new ArrayList<>();
                    ArrayList<BookList> sortBookLists = new ArrayList<>();
                    MyBookListCard card0 = new MyBookListCard("");
                    card0.setIsTop(true);
                    card0.setMyBookListModel(bookListModel);
                    card0.setEventListener(NativeMyBookListActivity.this);
                    cards.add(card0);

                    // The committing list joins the model's sheets before sorting, so its position
                    // depends on its last edit time, not on being newest.
                    sortBookLists.add(commitBookList);

                    if ((localBookLists != null) && (localBookLists.size() > 0)) {
                        sortBookLists.addAll(localBookLists);
                    }

                    sortBookLists = sortBookLists(sortBookLists); // 排序

                    for (int i = 0; i < sortBookLists.size(); i++) {
                        MyBookListCard card = new MyBookListCard("");
                        card.setIsTop(false);
                        card.setBookList(sortBookLists.get(i));
                        card.setEventListener(NativeMyBookListActivity.this);
                        cards.add(card);
                    }

                    adapter.clear();
                    adapter.setCards(cards);
                    adapter.notifyDataSetChanged();

                } else if (state == 101) { // 保存草稿
                    ArrayList<BookList> localBookLists = bookListModel.getBookSheets();
                    BookList draft = BookListManager.getInstance().loadDraft(); // 检查草稿
                    ArrayList<BaseCard> cards = new ArrayList<>();
                    ArrayList<BookList> sortBookLists = new ArrayList<>();
                    MyBookListCard card0 = new MyBookListCard("");
                    card0.setIsTop(true);
                    card0.setMyBookListModel(bookListModel);
                    card0.setEventListener(NativeMyBookListActivity.this);
                    cards.add(card0);

                    if (draft != null) {
                        editingBookList = draft;
                        sortBookLists.add(draft);
                    }

                    if ((localBookLists != null) && (localBookLists.size() > 0)) {
                        sortBookLists.addAll(localBookLists);
                    }

                    sortBookLists = sortBookLists(sortBookLists); // 排序

                    for (int i = 0; i < sortBookLists.size(); i++) {
                        MyBookListCard card = new MyBookListCard("");
                        card.setIsTop(false);
                        card.setBookList(sortBookLists.get(i));
                        card.setEventListener(NativeMyBookListActivity.this);
                        cards.add(card);
                    }

                    adapter.clear();
                    adapter.setCards(cards);
                    adapter.notifyDataSetChanged();

                }

                // The header button is hidden without rights; otherwise its label follows draft
                // presence. Unlike refreshBookLists, this path does not reset the text size.
                int right = bookListModel.getVipOrLvAuthorityFlag();
                int canCreate = bookListModel.getActLimitCreateNum();

                // 用户权限 && 可创建
                BookList draft = BookListManager.getInstance().loadDraft(); // 检查草稿

                if ((right == 1) || (canCreate == 0)) {

                    rightButton.setVisibility(View.GONE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    if (draft == null) {
                        rightButton.setText("创建书单");
                    } else {
                        rightButton.setText("编辑草稿");
                    }

                    updateRightButtonColor();
                }

            }
        } else { // 无返回数据

            // With no result data, the page rebuilds from the model already held, without a
            // network load.
            if (bookListModel != null) {
                refreshBookLists();
            }

        }
    }

    /**
     * Callers must ensure bookListModel is non-null. A draft or any book sheets selects the list
     * panel with rebuilt cards. Otherwise the no-permission or empty panel is shown and the header
     * button is hidden. Example: no draft and sheets A (edited at 5) and B (edited at 9) give
     * cards [top, B, A].
     */
    private void refreshBookLists() {
        int right = bookListModel.getVipOrLvAuthorityFlag();
        int canCreate = bookListModel.getActLimitCreateNum();
        ArrayList<BookList> localBookLists = bookListModel.getBookSheets();
        BookList draft = BookListManager.getInstance().loadDraft(); // 检查草稿
        if ((draft != null) || ((localBookLists != null) && (localBookLists.size() > 0))) {
            showBookListLayout();
            ArrayList<BaseCard> cards = new ArrayList<>();
            ArrayList<BookList> sortBookLists = new ArrayList<>();
            MyBookListCard card0 = new MyBookListCard("");
            card0.setIsTop(true);
            card0.setMyBookListModel(bookListModel);
            card0.setEventListener(NativeMyBookListActivity.this);
            cards.add(card0);

            // The draft is listed together with the server book lists and sorted by edit time, not
            // pinned above them.
            if (draft != null) {
                editingBookList = draft;
                sortBookLists.add(draft);
            }

            if ((localBookLists != null) && (localBookLists.size() > 0)) {
                sortBookLists.addAll(localBookLists);
            }
            sortBookLists = sortBookLists(sortBookLists); // 排序

            for (int i = 0; i < sortBookLists.size(); i++) {
                MyBookListCard card = new MyBookListCard("");
                card.setIsTop(false);
                card.setBookList(sortBookLists.get(i));
                card.setEventListener(NativeMyBookListActivity.this);
                cards.add(card);
            }

            adapter.clear();
            adapter.setCards(cards);
            adapter.notifyDataSetChanged();

            // 用户权限 && 可创建
            if ((right == 1) || (canCreate == 0)) {

                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
                if (draft == null) {
                    rightButton.setText("创建书单");
                    // The text size is set in pixels from the dimension resource, so the value is
                    // not scaled a second time.
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));

                } else {
                    rightButton.setText("编辑草稿");
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
                }

                updateRightButtonColor();
            }

        } else {
            // 用户权限 && 可创建
            if ((right == 1) || (canCreate == 0)) {
                showNoRightLayout(bookListModel);
                rightButton.setVisibility(View.GONE);
            } else {
                // 一本都没有
                showNoBooklistLayout(bookListModel);
                rightButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Receives the commit result from the edit flow. It shows the list panel and clears the
     * committing marker for the same id. It toasts the message unless the edit flag is set. Then,
     * if online, it reloads on result 0 (the default when the extra is missing); if offline, it
     * rebuilds the cards locally via 12345023.
     */
    BroadcastReceiver commitResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("bookListCommitResult")) {
                showBookListLayout();
                int commitResult = intent.getIntExtra("bookListCommitResult", 0);
                BookList bookList = intent.getParcelableExtra("bookList");
                if ((bookList != null) && (bookListModel != null)) {
                    BookList localTopBookList = bookListModel.getCommittingBookList();
                    // The marker is cleared only when the ids match, so a broadcast about a
                    // different list keeps creation blocked.
                    if ((localTopBookList != null) && (bookList.getBookListId() == localTopBookList.getBookListId())) {
                        bookListModel.setCommittingBookList(null);
                    }
                }
                String msgText = intent.getStringExtra("bookListCommitResultMsg");
                boolean isEditBookListCommitResultMsg = intent.getBooleanExtra("isEditBookListCommitResultMsg", false);
                if ((!TextUtils.isEmpty(msgText)) && (!isEditBookListCommitResultMsg)) { // 如果是收藏编辑toast
                    // 列表页不提示
                    showToast(msgText);
                }

                // When online, a non-zero result triggers no reload, so the cards stay as they
                // were before the broadcast.
                if (NetworkUtil.isNetworkAvailable(NativeMyBookListActivity.this)) {
                    if (commitResult == 0) {
                        loadPage(false);
                    }
                } else {
                    mHandler.sendEmptyMessage(12345023);
                }

            }

        }

    };

    /**
     * A null or empty input returns a new empty list, so callers can always loop over the result.
     * Otherwise the list is sorted in place and returned. Collections.sort is stable, so lists
     * with equal edit times keep their insertion order, for example a draft added before the
     * sheets.
     */
    private ArrayList<BookList> sortBookLists(ArrayList<BookList> beforeSortBookLists) {
        if ((beforeSortBookLists == null) || (beforeSortBookLists.size() < 1)) {
            beforeSortBookLists = new ArrayList<>();
        } else {

            // 时间
            Collections.sort(beforeSortBookLists, new BookListTimeComparator());
        }

        return beforeSortBookLists;
    }

    /**
     * Empty or null text shows nothing. The application context is used, so a toast can still show
     * while the activity is finishing.
     */
    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the same three checks as the header's create guard, in the same order: quota used
     * up, daily count equal to the limit, a list still committing. Any one of them gives the
     * disabled color; otherwise the button gets the enabled color. Only the color changes; the
     * label is set by the callers.
     */
    private void updateRightButtonColor() {
        if (bookListModel != null) {
            int countPerDay = bookListModel.getTodayLimitSubNum();
            int todayCount = bookListModel.getTodaySubNum();
            BookList draftBookList = bookListModel.getCommittingBookList();
            int localCount = bookListModel.getLocalCount();
            int onlineCount = bookListModel.getOnlineCount();
            if ((localCount <= 0) && (onlineCount <= 0)) {
                rightButton.setTextColor(
                        ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_disable));
            } else {
                if (countPerDay == todayCount) {
                    rightButton.setTextColor(
                            ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_disable));
                } else {
                    if (draftBookList != null) {
                        rightButton.setTextColor(
                                ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_disable));
                    } else {
                        rightButton.setTextColor(
                                ReaderApplication.getApplicationImp().getResources().getColor(R.color.my_booklist_right_button_enable));
                    }
                }
            }
        }
    }

    /**
     * Hides the failure panel and the list view, then shows the loading view. Null checks allow
     * calls before the views are bound, except for the failure panel.
     */
    @Override
    protected void showLoading() {
        hideLoadFailed();

        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the list view and hides the loading view. Panel choice is left to the caller.
     */
    @Override
    protected void showContent() {
        hideLoadFailed();
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and the loading view, then shows the failure panel, whose tap retries the
     * load.
     */
    @Override
    protected void showLoadFailed() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the failure panel is hidden here; the list and loading views are left unchanged.
     */
    @Override
    protected void hideLoadFailed() {

        loadFailedLayout.setVisibility(View.GONE);
    }

}

/*
 * Shows one book's fans club as a sticky, coloured header above a pager of three tabs, with the
 * feed page on tab 0, using book id, names, cType and source read from the activity extras.
 * Sign-in state lives in FansSignInManager's static state; the sign button, the title-bar button
 * and signListener all read that state back for their labels and stats. Comments are published
 * through a CommentPublisher, either at launch when the source is 8 or after request 1002 returns,
 * and its results come back through notifyCommentAdded and the handler messages in
 * handleMessageImp, which add or refresh cards on the feed page. Today's task status, the
 * upgrade-dialog check and the saved entry time all run as TaskScheduler tasks, and each hands its
 * result back to the UI thread before touching a view.
 */
package com.qq.reader.module.sns.fansclub.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NativeBookStoreStickyBaseActivity;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.sns.fansclub.cache.DiskCache;
import com.qq.reader.module.sns.fansclub.dialog.FansClubDatabase;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInManager;
import com.qq.reader.module.sns.fansclub.dialog.FansUpgradeDialog;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFeed;
import com.qq.reader.module.sns.fansclub.item.FansHeaderItem;
import com.qq.reader.module.sns.fansclub.page.FansFeedPage;
import com.qq.reader.module.sns.fansclub.task.FansTodayStatusTask;
import com.qq.reader.module.sns.fansclub.views.AlphaAnimView;
import com.qq.reader.module.sns.fansclub.views.FansclubScrollHeader;
import com.qq.reader.module.sns.fansclub.views.TranslateRightAnimView;
import com.qq.reader.module.topiccomment.card.TopicCommentHotCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.qq.reader.view.sticky.OnScrollChangedListener;
import com.torratro.util.DebugLog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fans club screen built on the sticky bookstore activity; the base class supplies extras, the
 * pager, tab strip, header layout, refresh layout and handler used throughout.
 */
public class NativeBookstoreFansClubActivity extends NativeBookStoreStickyBaseActivity
{

    /**
     * Header model for the book, created once in loadTabs from the extras and filled from server
     * JSON in onDataReceived; it stays null until loadTabs runs, so the notification title
     * fallback checks it before use.
     */
    private FansHeaderItem fansInfo;
    /**
     * Binds fansInfo into headerLayout; it is rebound after every data load and released in
     * onDestroy.
     */
    private FansclubScrollHeader fansAdapter;
    protected long bookId;
    protected String bookName;
    protected String authorName;
    /**
     * Read from the "CTYPE" extra in initData; every click and page stat reports "origin" as "1"
     * when this is 9 and "0" otherwise.
     */
    protected int cType = 0;
    /**
     * Stays -1 when the "isfrom" extra is absent; the value 8 makes onDataLoaded publish a comment
     * carried by the launching intent.
     */
    protected int fromSource = -1;
    /**
     * Last pager position seen by onPageChanged, sent as the "type" value of several stats.
     */
    protected int tabType = 0;
    /**
     * Set from the "comment_square_my_auto_sign" extra; while true, server data in onDataReceived
     * never overwrites the sign-in state that loadTabs set to 1.
     */
    private boolean autoSign;

    /**
     * Floating submit view and task-entrance group; both follow list scroll state and are hidden
     * on tab 2.
     */
    protected AlphaAnimView alphaAnimView;
    protected TranslateRightAnimView translateAnimView;
    /**
     * Title-bar copy of the sign button; it starts fully transparent and the scroll listener in
     * initViews switches its alpha between 0 and 1.
     */
    private TextView headerRightButton;
    protected TextView signButton;

    private View headerBgView;
    private View titleBarBgView;

    /**
     * Stores the pager adapter's state under "adapter" and copies every extra into the bundle so
     * they survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("adapter", pagerAdapter.saveState());
        if (extras != null)
            savedInstanceState.putAll(extras);
    }

    /**
     * Restores the pager state, then merges the whole saved bundle, the "adapter" entry included,
     * back into extras so later getString/getLong calls see the saved values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Parcelable p = savedInstanceState.getParcelable("adapter");
        pagerAdapter.restoreState(p, null);
        if (extras != null)
            extras.putAll(savedInstanceState);
    }

    /**
     * Called once data is loaded; bookId uses getLong without a default, so a missing id reads as
     * 0.
     */
    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        fromSource = extras.getInt("isfrom", -1);
        bookId = extras.getLong("URL_BUILD_PERE_BOOK_ID");
        bookName = extras.getString("PARA_TYPE_BOOK_NAME");
        authorName = extras.getString("PARA_TYPE_AUTHOR_NAME");

        if (fromSource == 8) {
            // Publisher for a comment passed in with the launch; finished comments go to the feed
            // through notifyCommentAdded, and status changes become system notifications in
            // onPostStatus.
            commentTask = new CommentPublisher(mHandler, bookId, bookName, cType) {
                @Override
                public void onCommentUpdated(String comment, String signal) {
                    notifyCommentAdded(comment, signal);
                }

                @Override
                public void onPostStatus(Context context, byte sendStatus, long taskId, String comment, int tryCount) {
                    // show notification according to sendStatus
                    final Intent intent = JumpUtil.createBookCommentIntent(ReaderApplication
                            .getApplicationImp(), taskId, comment, "", 0, tryCount, false, -1);
                    // Any notification already posted under this task id is cancelled first.
                    NotificationManager nm = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancel((int) taskId);
                    }
                    String notification = null;
                    // An empty comment is replaced by the header title, but only once fansInfo
                    // exists.
                    if (TextUtils.isEmpty(comment) && fansInfo != null) {
                        comment = fansInfo.getTitle();
                    }
                    final String contentTitle = "书友圈:" + comment;
                    // Status 30 posts nothing. Status 31 sets the text to the count of pending
                    // tasks for this book followed by a fixed suffix, then falls through into
                    // default; for example a count of 2 gives "2" plus the suffix. Any other
                    // status posts a notification with null text.
                    switch (sendStatus) {
                    case 30:
                        break;
                    case 31:
                        notification = countPendingTasks(String.valueOf(bookId), tryCount) + "条书评发送失败";
                    default:
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Request code 25 with FLAG_UPDATE_CURRENT means every notification from
                        // this screen shares one PendingIntent, and the newest intent's extras
                        // replace earlier ones.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                25, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = DisplayUtils.createNotificationBuilder(context);
                        builder.setTicker(notification);
                        builder.setContentTitle(contentTitle);
                        builder.setContentText(notification);
                        builder.setContentIntent(pendingIntent);
                        Notification notify = builder.build();
                        notify.flags |= Notification.FLAG_AUTO_CANCEL;
                        // Posted under the book id truncated to int, so a later post for the same
                        // book replaces the earlier notification.
                        nm.notify((int) bookId, notify);
                        break;
                    }
                }
            };
            // Publishes using the extras of the intent that started this activity.
            commentTask.submitComment(getIntent());
        }
    }
    
    /**
     * Labels are re-read on each resume because sign-in state is static and may have changed on
     * another screen; task status is also fetched again every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        signButton.setText(FansSignInManager.getStateLabel());
        headerRightButton.setText(FansSignInManager.getStateLabel());
        // The title bar divider is hidden so the coloured header runs straight into the title bar.
        findViewById(R.id.title_bar_line).setVisibility(View.GONE);
        if(FansSignInManager.getSignInState() == 1){
            RDM.stat("event_Z255", null, ReaderApplication.getApplicationImp());
        }else if(FansSignInManager.getSignInState() == 2){
            RDM.stat("event_Z257", null, ReaderApplication.getApplicationImp());
        }
        refreshTodayStatus();
    }

    /**
     * Translucent so the coloured background view behind the title bar shows through.
     */
    @Override
    public int getTitleBarColor() {
        return getResources().getColor(R.color.translucent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nativebookstore_fansclub_layout;
    }

    /**
     * Wires the floating views, the header binder, the status-bar-aware title background, both
     * sign buttons and the page-open stat.
     */
    @Override
    protected void initViews() {
        super.initViews();
        titleText.setDefaultTypeFace();
        alphaAnimView = (AlphaAnimView) findViewById(R.id.fansclub_submit);
        titleBarBgView = findViewById(R.id.fansclub_titlebar_bg);
        // When logged in, the click goes straight to startFansSign. Otherwise it stores a login
        // continuation and starts login. The click stat is sent in both cases.
        alphaAnimView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginManager.isLoggedIn()) {
                    startFansSign();
                } else {
                    mLoginNextTask = new LoginCallback2() {
                        @Override
                        public void onLoginResult(int pResult) {
                            // Only login result 1 continues to startFansSign; any other result
                            // drops the action.
                            switch (pResult) {
                                case 1: {
                                    startFansSign();
                                    break;
                                }
                            }
                        }
                    };
                    startLogin();
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("origin", cType == 9 ? "1" : "0");
                map.put("type", tabType + "");
                RDM.stat("event_Z283", map, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        
        // Both task views open the fans task page. Before that, the entry time is saved and the
        // tips are hidden, so refreshTodayStatus keeps them off when it next loads.
        translateAnimView = (TranslateRightAnimView)findViewById(R.id.fansclub_today_task_group);
        translateAnimView.setOnChildClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any other child id reaches only StatProxy.onClick.
                switch (v.getId()) {
                case R.id.fansclub_taskgift:
                case R.id.fansclub_task_entrance:
                    saveEnterTime();
                    translateAnimView.setTipsVisible(NativeBookstoreFansClubActivity.this, false);
                    JumpUtil.goToFansTask(NativeBookstoreFansClubActivity.this, bookId, cType, null, null);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("origin", cType == 9 ? "1" : "0");
                    RDM.stat("event_Z284", map, ReaderApplication.getApplicationImp());
                }
                StatProxy.onClick(v);
            }
        });

        fansAdapter = new FansclubScrollHeader(headerLayout, cType);
        headerBgView = headerLayout.findViewById(R.id.fansclub_header_bg);
        headerBgView.setBackgroundColor(getResources().getColor(R.color.skin_set_fansclub_and_task_color));
        // The title bar height plus the status bar height is applied to the background view, so
        // its colour also fills the area under the status bar.
        ViewGroup.LayoutParams layoutParams = titler.getLayoutParams();
        layoutParams.height += getStatusBarHeight();
        titleBarBgView.setLayoutParams(layoutParams);
        titleBarBgView.setBackgroundColor(getResources().getColor(R.color.skin_set_fansclub_and_task_color));
        // Shared by signButton and headerRightButton: it sends a stat chosen by the current state
        // (1, 2 or 0), then always calls signIn with signListener, which refreshes both labels
        // when signing completes.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(FansSignInManager.getSignInState() == 1){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("origin", cType == 9 ? "1" : "0");
                    map.put("bid", bookId + "");
                    RDM.stat("event_Z256", map, ReaderApplication.getApplicationImp());
                }else if(FansSignInManager.getSignInState() == 2){
                    RDM.stat("event_Z258", null, ReaderApplication.getApplicationImp());
                }else if(FansSignInManager.getSignInState() == 0){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("origin", cType == 9 ? "1" : "0");
                    map.put("type", tabType + "");
                    RDM.stat("event_Z262", map, ReaderApplication.getApplicationImp());
                }
                FansSignInManager.signIn(NativeBookstoreFansClubActivity.this, bookId, cType, signListener);
                StatProxy.onClick(v);
            }
        };
        headerRightButton = (TextView) findViewById(R.id.profile_header_right_button);
        headerRightButton.setText(FansSignInManager.getStateLabel());
        headerRightButton.setOnClickListener(onClickListener);
        headerRightButton.setVisibility(View.VISIBLE);
        // The button starts invisible; the scroll listener below reveals it.
        headerRightButton.setAlpha(0);
        ScrollableLayout scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int currentY, int maxY, int lastScrollY) {
                // The button shows while scrolling down or holding position, and hides only when
                // back at the top. For example, 120 to 150 sets alpha 1, 150 to 40 leaves it
                // unchanged, and 40 to 0 sets alpha 0.
                if (currentY >= lastScrollY){
                    headerRightButton.setAlpha(1);
                }else if (currentY <= 0){
                    headerRightButton.setAlpha(0);
                }
            }
        });
        signButton = (TextView) findViewById(R.id.sign_button);
        signButton.setText(FansSignInManager.getStateLabel());
        signButton.setOnClickListener(onClickListener);
        titler.setBackgroundColor(getResources().getColor(R.color.translucent));
        // Refresh animation style 1 on the header colour, so the pull area matches the header.
        refreshLayout.setRefreshAnimationStyle(1);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.skin_set_fansclub_and_task_color));
        // Page-open stat with origin, source, current tab and book id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("origin", cType == 9 ? "1" : "0");
        map.put("source", fromSource + "");
        map.put("type", tabType + "");
        map.put("bid", bookId + "");
        RDM.stat("event_Z263", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Reads the platform "status_bar_height" dimension. If the lookup throws, for example because
     * the identifier resolves to 0, it falls back to 25dp rounded to the nearest pixel; at density
     * 3 that is 75.5, truncated to 75.
     */
    public int getStatusBarHeight() {
        int statusBarHeight;
        try {
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(
                    Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        } catch (Exception e) {
            // fall back to 25dp
            statusBarHeight = (int) (getResources().getDisplayMetrics().density * 25 + 0.5);
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log("NativeBookstoreFansClubActivity", DebugLog.LEVEL_DEBUG, "获取系统状态栏高度 = " + statusBarHeight);
        }
        return statusBarHeight;
    }

    /**
     * cType defaults to 0 and stays 0 when there are no extras.
     */
    @Override
    protected void initData() {
        super.initData();
        if (extras != null) {
            cType = extras.getInt("CTYPE", 0);
        }
    }

    /**
     * Runs when tabs are built. It re-reads bookId with a default of 0, starts or resets sign-in,
     * creates the header model only the first time, binds it, and sets 3 tabs on the strip.
     */
    @Override
    protected void loadTabs() {
        super.loadTabs();
        this.bookId = extras.getLong("URL_BUILD_PERE_BOOK_ID", 0);
        autoSign = extras.getBoolean("comment_square_my_auto_sign");
        // With the auto-sign extra and a positive id, for example 1234, the state is set to 1 and
        // signing starts at once. Otherwise the shared static state is reset to 0, so a value left
        // from another book is not carried over.
        if(autoSign && bookId > 0 ){
            FansSignInManager.setSignInState(1);
            FansSignInManager.signIn(this, bookId, cType, signListener);
        }else{
            FansSignInManager.setSignInState(0);
        }
        if (fansInfo == null) {
            String bookName = extras.getString("PARA_TYPE_BOOK_NAME");
            String authorName = extras.getString("PARA_TYPE_AUTHOR_NAME");
            fansInfo = new FansHeaderItem(this.bookId, bookName, authorName);
        }
        fansAdapter.bind(fansInfo);
        tabStrip.setTabs(3, tabInfos);
    }

    /**
     * List scroll state is forwarded to both floating views so they can animate with the scroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        alphaAnimView.onScrollStateChanged(view, scrollState);
        translateAnimView.onScrollStateChanged(view, scrollState);
    }

    /**
     * tabType follows the pager. Position 2 hides both floating views with animation, and every
     * other position shows them.
     */
    @Override
    protected void onPageChanged(int position) {
        super.onPageChanged(position);
        tabType = position;
        if (position == 2) {
            alphaAnimView.hide(true);
            translateAnimView.hide(true);
        } else {
            alphaAnimView.show(true);
            translateAnimView.show(true);
        }
    }

    /**
     * Sends a stat per tab index 0, 1 or 2; other positions send nothing, and the base method is
     * not called.
     */
    @Override
    protected void onTabSelected(int position) {
        if (position == 0) {
            RDM.stat("event_Z278", null, ReaderApplication.getApplicationImp());
        } else if (position == 1) {
            RDM.stat("event_Z277", null, ReaderApplication.getApplicationImp());
        } else if (position == 2) {
            RDM.stat("event_Z264", null, ReaderApplication.getApplicationImp());
        } 
    }

    /**
     * Latest comment publisher; a new one replaces it for each launch-time or returned comment.
     */
    private CommentPublisher commentTask = null;
    /**
     * Field initialisers run at construction, so this callback is non-null by the time loadTabs or
     * a click passes it to signIn.
     */
    private FansSignInManager.SignInCallback signListener = new FansSignInManager.SignInCallback() {

        @Override
        public void onSignedIn() {
            // The new state is read back from FansSignInManager rather than passed in, then both
            // labels, the stats and today's task status are refreshed.
            signButton.setText(FansSignInManager.getStateLabel());
            headerRightButton.setText(FansSignInManager.getStateLabel());
            if(FansSignInManager.getSignInState() == 1){
                RDM.stat("event_Z255", null, ReaderApplication.getApplicationImp());
            }else if(FansSignInManager.getSignInState() == 2){
                RDM.stat("event_Z257", null, ReaderApplication.getApplicationImp());
            }
            refreshTodayStatus();
        }
    };


    /**
     * Stops the refresh spinner, then parses and rebinds the header. Sign state is taken from the
     * data only when it is fresh from the network and auto-sign is off, so cached data never
     * replaces the live state.
     */
    @Override
    public void onDataReceived(JSONObject json, boolean isCache) {
        refreshLayout.setRefreshing(false);
        fansInfo.parseData(json);
        fansAdapter.bind(fansInfo);
        if(!isCache && !autoSign){
            FansSignInManager.setSignInState(fansInfo.getSignStatus());
        }
        signButton.setText(FansSignInManager.getStateLabel());
        if(FansSignInManager.getSignInState() == 1){
            RDM.stat("event_Z255", null, ReaderApplication.getApplicationImp());
        }else if(FansSignInManager.getSignInState() == 2){
            RDM.stat("event_Z257", null, ReaderApplication.getApplicationImp());
        }
        // The upgrade check runs only for network data whose upgrade flag is positive.
        if (!isCache && fansInfo.getUpgradeCheck() > 0) {
            showTaskDialogIfNeeded();
        }
    }

    /**
     * Failure only stops the spinner; the header keeps what it last showed.
     */
    @Override
    public void onLoadFailed() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Every exit through finish returns the book id under "bid" with RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("bid", bookId);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * The topic guide is hidden first; the header binder is released after the base teardown.
     */
    @Override
    protected void onDestroy() {
        hideTopicGuide();
        super.onDestroy();
        fansAdapter.release();
    }

    /**
     * Opens the comment commit screen for this book with cType, but only when extras exist.
     */
    private void startFansSign() {

        if (extras != null) {
            JumpUtil.goCommentCommit(this, Long.valueOf(bookId), null,
                    null, cType, null);
        }
    }

    /**
     * Switches to the feed tab and shows the newly published comment there.
     */
    private void notifyCommentAdded(CharSequence comment, String signal) {
        // Switches to the feed tab and adds a local topic keyed by signal to its page. The refresh
        // then shows it before the server confirms.
        viewPager.setCurrentItem(0);
        int tabPostion = 0;
        NativeCommonFragment fragment = getFragment(tabPostion);
        if (fragment != null && fragment.mHoldPage instanceof FansFeedPage) {
            FansFeedPage page = ((FansFeedPage) fragment.mHoldPage);
            page.addLocalTopic(signal, comment.toString());
            fragment.refresh();
        }
    }

    /**
     * Message 6000014 shows a success toast and inserts the returned comment card where the
     * signal's local card sits, or at the end when no card matches (index -1 becomes
     * Integer.MAX_VALUE). Any exception there, including a failed cast of the fragment or msg.obj,
     * is only logged, and the message is still consumed by returning true.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
        case 6000014:
            try {
                if (!isFinishing()) {
                    CustomToast.makeToast(getApplicationContext(),
                            R.string.comment_send_success,
                            Toast.LENGTH_SHORT).show();
                    JSONObject json = (JSONObject) msg.obj;
                    viewPager.setCurrentItem(0);
                    NativeFragmentOfFansClubTabFeed fragment = (NativeFragmentOfFansClubTabFeed) getFragment(0);
                    if (fragment != null
                            && fragment.mHoldPage instanceof FansFeedPage) {
                        FansFeedPage page = ((FansFeedPage) fragment.mHoldPage);
                        int index = page.getCardIndexBySignal(json
                                .optString("signal"));
                        page.insertCard(index == -1 ? Integer.MAX_VALUE : index,
                                json.optJSONObject("comment"));
                        fragment.refresh();
                    }
                }
            } catch (Exception e) {
                Logger.e("NativeBookstoreFansClubActivity", e.getMessage());
            }
            return true;
        // Refreshes the feed only when msg.obj is a String signal that a card on the page still
        // carries.
        case 6000015:
            if (!isFinishing()) {
                NativeCommonFragment fragment = getFragment(0);
                if (fragment != null
                        && fragment.mHoldPage instanceof FansFeedPage) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        String signal = (String) msg.obj;
                        FansFeedPage page = ((FansFeedPage) fragment.mHoldPage);
                        if (page.getCardIndexBySignal(signal) != -1) {
                            fragment.refresh();
                        }
                    }
                }
            }
            break;
        // Refreshes the feed tab unconditionally, as long as its page is a feed page.
        case 6000021:
            if (!isFinishing()) {
                NativeCommonFragment fragment = getFragment(0);
                if (fragment != null
                        && fragment.mHoldPage instanceof FansFeedPage) {
                    fragment.refresh();
                }
            }
            break;
        }
        // Messages 6000015, 6000021 and all others also go through the base handler.
        return super.handleMessageImp(msg);
    }

    /**
     * The topic guide is hidden on every result. Request codes other than 1002 and 20100 get only
     * the base handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideTopicGuide();
        switch (requestCode) {
        // An OK result without the delete flag is published by a new CommentPublisher from the
        // returned data. A deletion or a non-OK result just reloads the feed tab.
        case 1002:
            if (resultCode == Activity.RESULT_OK) {
                // The book name is re-read from extras, which onRestoreInstanceState may have
                // refilled.
                final String mBookName = extras.getString("PARA_TYPE_BOOK_NAME");
                final boolean mIsDeleteComment = data.getBooleanExtra("DELETE_COMMENT", false);
                if (!mIsDeleteComment) {
                    // Same notification handling as the publisher in onDataLoaded, but it
                    // publishes from the result intent.
                    commentTask = new CommentPublisher(mHandler, bookId, mBookName, cType) {
                        @Override
                        public void onCommentUpdated(String comment, String signal) {
                            notifyCommentAdded(comment, signal);
                        }

                        @Override
                        public void onPostStatus(Context context, byte sendStatus, long taskId, String comment, int tryCount) {
                            // show notification according to sendStatus
                            final Intent intent = JumpUtil.createBookCommentIntent(ReaderApplication
                                    .getApplicationImp(), taskId, comment, "", 0, tryCount, false, -1);
                            NotificationManager nm = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            if (nm != null) {
                                nm.cancel((int) taskId);
                            }
                            String notification = null;
                            if (TextUtils.isEmpty(comment) && fansInfo != null) {
                                comment = fansInfo.getTitle();
                            }
                            final String contentTitle = "书友圈:" + comment;
                            switch (sendStatus) {
                            case 30:
                                break;
                            case 31:
                                notification = countPendingTasks(String.valueOf(bookId), tryCount) + "条书评发送失败";
                            default:
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                        25, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                NotificationCompat.Builder builder = DisplayUtils.createNotificationBuilder(context);
                                builder.setTicker(notification);
                                builder.setContentTitle(contentTitle);
                                builder.setContentText(notification);
                                builder.setContentIntent(pendingIntent);
                                Notification notify = builder.build();
                                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                                nm.notify((int) bookId, notify);
                                break;
                            }
                        }
                    };
                    commentTask.submitComment(data);
                } else {
                    refreshPage(0);
                }
            } else {
                refreshPage(0);
            }
            break;
        // OK results are forwarded to the fragments on tabs 0 and 1, each only if it exists.
        case 20100:
            if (resultCode == Activity.RESULT_OK) {
                NativeCommonFragment fragment = getFragment(0);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                fragment = getFragment(1);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode,
                            data);
                }
            }
            break;
        }
    }

    /**
     * Reloads the fragment at pager position p; a position without a fragment is ignored.
     */
    protected void refreshPage(int p) {
        NativeCommonFragment fragment = getFragment(p);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * On a database task, checkUpgrade is called with the book, active level and today's day of
     * year, or -1 when the book is not top 3; for example 1 February gives day 32. A type of 0 or
     * less ends the task. Otherwise the dialog is posted to the main handler, where it is skipped
     * while finishing or while sign-in runs. Type 1 shows the active level, type 2 shows the top-3
     * value, and any other type shows day 0 with an empty stat id. Only a shown dialog is then
     * recorded through updateRecord with the same values.
     */
    private void showTaskDialogIfNeeded() {
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                final int type = FansClubDatabase.getInstance().checkUpgrade(
                        bookId, fansInfo.getActiveLevel(),
                        fansInfo.getIsTop3() > 0 ? today : -1);
                if (type <= 0) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !FansSignInManager.isSignInRunning()) {
                            FansUpgradeDialog dialog = new FansUpgradeDialog(NativeBookstoreFansClubActivity.this);
                            int day = 0;
                            String sttaticID = "";
                            if (type == 1) {
                                day = fansInfo.getActiveLevel();
                                sttaticID = "event_Z219";
                            } else if (type == 2) {
                                day = fansInfo.getIsTop3();
                                sttaticID = "event_Z220";
                            }
                            dialog.updateContent(type, day,
                                    fansInfo.getFansCount());
                            dialog.show();
                            RDM.stat(sttaticID, null, ReaderApplication.getApplicationImp());
                            FansClubDatabase.getInstance().updateRecord(bookId,
                                    type, fansInfo.getActiveLevel(),
                                    fansInfo.getIsTop3() > 0 ? today : -1);
                        }
                    }
                });
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }
    
    /**
     * Saves a JSON object with the book id and the current time in milliseconds to DiskCache,
     * keyed by the book id as a string. refreshTodayStatus reads this record back.
     */
    private void saveEnterTime() {
        ReaderShortTask task = new ReaderShortTask(){
            @Override
            public void run() {
                super.run();
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("bookid", bookId);
                    dataJson.put("enter_time", System.currentTimeMillis());
                    DiskCache.getInstance().save(String.valueOf(bookId), dataJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Fetches today's task counts for this book. Tips stay on unless
     * DisplayUtils.compareDayWithToday returns 0 or more for the saved entry time, and unreadable
     * saved JSON leaves them on. The response is parsed off the UI thread and applied with
     * runOnUiThread. An empty response, a parse failure or a connection error changes nothing.
     */
    private void refreshTodayStatus() {
        FansTodayStatusTask todayStatusTask = new FansTodayStatusTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String resultStr, long translateTime) {
                final boolean isEmpty = TextUtils.isEmpty(resultStr);
                try {
                    if (!isEmpty) {
                        boolean isShowTips = true;
                        String saveStr = DiskCache.getInstance().read(String.valueOf(bookId));
                        if (!TextUtils.isEmpty(saveStr)) {
                            try {
                                JSONObject saveJson = new JSONObject(saveStr);
                                long enterTime = saveJson.optLong("enter_time");
                                if(DisplayUtils.compareDayWithToday(enterTime) >= 0){
                                    isShowTips = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        final JSONObject json = new JSONObject(resultStr);
                        final boolean showNew = isShowTips;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTaskView(json, showNew);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
            }
        }, bookId, cType);
        TaskScheduler.getInstance().addTask(todayStatusTask);
    }
    
    /**
     * Only a response with code 0 is applied; missing fields become "" or 0 through optString and
     * optInt. For example, 2 finished out of 5 binds completedCount 2 and totalCount 5.
     */
    private void updateTaskView(JSONObject json, boolean isShowTips){
        if(json != null && json.optInt("code") == 0){
            String iconUrl = json.optString("activityTaskIcon");
            int taskComplete = json.optInt("dailyTaskFinishedCount");
            int taskTotal = json.optInt("dailyTaskCount");
            TranslateRightAnimView.TaskInfo info = new TranslateRightAnimView.TaskInfo();
            info.imageUrl = iconUrl;
            info.completedCount = taskComplete;
            info.totalCount = taskTotal;
            info.showTips = isShowTips;
            translateAnimView.bind(this,info);
        }
    }

    /**
     * Looks up the "topicHot" card on the feed tab's page and asks it to hide its guide, but only
     * when that card is a TopicCommentHotCard.
     */
    private void hideTopicGuide() {
        NativeCommonFragment fragment = getFragment(0);
        if (fragment != null && fragment.mHoldPage != null) {
            HashMap<String, BaseCard> cards = fragment.mHoldPage.getCardsById();
            if (cards != null) {
                BaseCard card = cards.get("topicHot");
                if (card != null && card instanceof TopicCommentHotCard) {
                    ((TopicCommentHotCard) card).tryHideGuide();
                }
            }
        }
    }
}

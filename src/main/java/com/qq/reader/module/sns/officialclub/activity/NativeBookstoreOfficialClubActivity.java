/*
 * Hosts a book's official club screen: a sticky header bound to OfficialClubInfo above tabbed
 * fragments, plus a submit button that opens the comment composer, going through login first when
 * needed. loadTabs reads the book id and title from extras and binds the header, and
 * onDataReceived refills clubInfo from server JSON and rebinds it. When the composer returns with
 * request 1002, a CommentPublisher submits the comment and updateCommentText drops a local
 * placeholder card into tab 0. Handler messages later replace or remove that placeholder by its
 * signal. finish hands the book id back to the caller under "bid" on every call.
 */
package com.qq.reader.module.sns.officialclub.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NativeBookStoreStickyBaseActivity;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.sns.fansclub.views.AlphaAnimView;
import com.qq.reader.module.sns.officialclub.util.ClubConfig;
import com.qq.reader.module.sns.officialclub.data.OfficialClubInfo;
import com.qq.reader.module.sns.officialclub.fragment.NativeFragmentOfOfficialClubTabFeed;
import com.qq.reader.module.sns.officialclub.page.OfficialClubCommentPage;
import com.qq.reader.module.sns.officialclub.views.OfficialClubHeaderView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 官方客户端后援会
 */
public class NativeBookstoreOfficialClubActivity extends NativeBookStoreStickyBaseActivity {

    /**
     * Header that shows the club info; its reported height caps how far scrollableLayout may
     * scroll, and its title color also tints the title bar.
     */
    private OfficialClubHeaderView headerView;

    /**
     * Created once in loadTabs with the title from extras, then refilled in place by each
     * onDataReceived.
     */
    private OfficialClubInfo clubInfo;

    /**
     * Read from extras key URL_BUILD_PERE_BOOK_ID, 0 when absent; used for stats, the header,
     * notifications and the finish result.
     */
    protected long bookId;

    protected AlphaAnimView submitView;

    /**
     * Replaced by a new publisher for each comment that comes back from the composer.
     */
    private CommentPublisher commentSender = null;

    /**
     * Stores the pager adapter's state under "adapter" and copies every extra into the bundle, so
     * onRestoreInstanceState can put both back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("adapter", pagerAdapter.saveState());
        if (extras != null) {
            outState.putAll(extras);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the key written by onSaveInstanceState; the saved values are merged into extras,
        // overwriting keys of the same name.
        Parcelable p = savedInstanceState.getParcelable("adapter");
        pagerAdapter.restoreState(p, null);
        if (extras != null) {
            extras.putAll(savedInstanceState);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nativebookstore_officialclub_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        submitView = (AlphaAnimView) findViewById(R.id.fansclub_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes straight to the composer; otherwise the callback is parked
                // in mLoginNextTask and startLogin runs, and only result code 1 opens the composer
                // afterwards.
                if (LoginManager.isLoggedIn()) {
                    openBookComment();
                }
                else {
                    mLoginNextTask = new LoginCallback2() {
                        @Override
                        public void onLoginResult(int resultCode) {
                            switch (resultCode) {
                                case 1:
                                    openBookComment();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    startLogin();
                }
                // 统计提交
                RDM.stat("event_Z283", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        headerView = (OfficialClubHeaderView) findViewById(R.id.scrollable_header_layout);
        headerView.setSwipeLayout(refreshLayout);
        titler.findViewById(R.id.title_bar_line).setVisibility(View.GONE);
        headerView.setOnSizeChangedListener(new OfficialClubHeaderView.SizeChangedListener() {
            @Override
            public void onHeaderSizeChanged(int w, int h) {
                // A zero height is ignored, so the scroll limit is never set to 0; e.g. a header
                // reporting 600px sets the maximum scroll to 600.
                if (h > 0)
                    scrollableLayout.setMaxScrollY(h);
            }
        });
    }

    @Override
    protected void loadTabs() {
        // The header is first bound to an info object that holds only the title, until
        // onDataReceived supplies the rest.
        super.loadTabs();
        // 01 准备数据
        bookId = extras.getLong("URL_BUILD_PERE_BOOK_ID", 0);
        String title = extras.getString("PARA_TYPE_BOOK_NAME");
        // The null check keeps a clubInfo already filled by onDataReceived from being swapped for
        // a title-only one on a later call.
        if (clubInfo == null) {
            clubInfo = new OfficialClubInfo();
            clubInfo.setTitle(title);
        }
        headerView.bindClub(this, clubInfo, bookId);
        // 02 修改标题栏颜色
        if (titler != null) {
            titler.setBackgroundColor(getResources().getColor(headerView.getTitleColor()));
        }
        tabStrip.setTabs(3, tabInfos);
    }

    @Override
    public int getTitleBarColor() {
        // Falls back to the base color until initViews has found headerView.
        if (headerView != null) {
            return getResources().getColor(headerView.getTitleColor());
        }
        else {
            return super.getTitleBarColor();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only forwards the list scroll state to the submit view.
        submitView.onScrollStateChanged(view, scrollState);
    }

    @Override
    protected void onTabSelected(int pos) {
        // Tab 0 and tab 1 each log their own event, with the origin derived from bookId; other
        // positions log nothing.
        HashMap<String, String> statMap = new HashMap<String, String>();
        statMap.put("origin", ClubConfig.getStatOrigin(bookId));
        if (pos == 0) {
            RDM.stat("event_Z438", statMap, this);
        }
        else if (pos == 1) {
            RDM.stat("event_Z441", statMap, this);
        }
    }

    @Override
    public void onDataReceived(JSONObject obj, boolean fromCache) {
        // Stops the refresh indicator, then parses into the clubInfo that loadTabs created, so
        // loadTabs must have run first.
        refreshLayout.setRefreshing(false);
        clubInfo.parseData(obj);
        headerView.bindClub(this, clubInfo, bookId);
    }

    @Override
    public void onLoadFailed() {
        // On failure only the indicator stops; the header keeps its last binding.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void finish() {
        // Each call reports RESULT_OK with the book id under "bid".
        Intent intent = new Intent();
        intent.putExtra("bid", bookId);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    private void openBookComment() {
        // Opens the composer for the book id and CTYPE in extras; does nothing when extras is
        // null.
        if (extras != null)
            JumpUtil.goCommentCommit(this, extras.getLong("URL_BUILD_PERE_BOOK_ID"),
                    null, null, extras.getInt("CTYPE"), null);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Success message: msg.obj is a JSONObject whose "signal" names the local placeholder
            // and whose "comment" holds the server's version. The placeholder is removed and the
            // real comment put at its index; e.g. a placeholder at index 2 is removed and the new
            // card goes to 2, while -1 (not found) becomes Integer.MAX_VALUE, which addCardAt
            // clamps to the end of the list.
            case 6000014: {
                try {
                    if (!isFinishing()) {
                        CustomToast.makeToast(getApplicationContext(), R.string.comment_send_success,
                                Toast.LENGTH_SHORT).show();
                        JSONObject obj = (JSONObject) msg.obj;
                        viewPager.setCurrentItem(0);
                        NativeFragmentOfOfficialClubTabFeed fragment = (NativeFragmentOfOfficialClubTabFeed) getFragment(0);
                        if (fragment != null) {
                            if (fragment.mHoldPage instanceof OfficialClubCommentPage) {
                                OfficialClubCommentPage page = (OfficialClubCommentPage) fragment.mHoldPage;
                                int index = page.removeCommentBySignal(obj.optString("signal"));
                                page.insertComment(index == -1 ? Integer.MAX_VALUE : index,
                                        obj.optJSONObject("comment"));
                                fragment.refresh();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e("NativeBookstoreFansClubActivity", e.getMessage());
                }
                // Returning true here keeps this message from the base handler; the other cases
                // break and fall through to super.
                return true;
            }
            // msg.obj is the signal string of a placeholder to drop; tab 0 is refreshed only when
            // a card was actually removed.
            case 6000015: {
                if (!isFinishing()) {
                    NativeCommonFragment fragment = getFragment(0);
                    if (fragment != null) {
                        if (fragment.mHoldPage instanceof OfficialClubCommentPage) {
                            Object str = msg.obj;
                            if (str != null && str instanceof String) {
                                OfficialClubCommentPage page = ((OfficialClubCommentPage) fragment.mHoldPage);
                                if (page.removeCommentBySignal((String) str) != -1)
                                    fragment.refresh();
                            }
                        }
                    }
                }
                break;
            }
            // Refreshes tab 0 only when it holds the comment page.
            case 6000021: {
                if (!isFinishing()) {
                    NativeCommonFragment fragment = getFragment(0);
                    if (fragment != null && fragment.mHoldPage instanceof OfficialClubCommentPage) {
                        fragment.refresh();
                    }
                }
                break;
            }
        }
        return super.handleMessageImp(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Composer result: on RESULT_OK a result not marked DELETE_COMMENT is submitted
            // through a new CommentPublisher bound to mHandler; a deletion or any other result
            // code just reloads tab 0.
            case 1002: {
                if (resultCode == Activity.RESULT_OK) {
                    String title = extras.getString("PARA_TYPE_BOOK_NAME");
                    boolean deleted = data.getBooleanExtra("DELETE_COMMENT", false);

                    if (!deleted) {
                        commentSender = new CommentPublisher(mHandler, bookId, title, 4) {
                            @Override
                            public void onCommentUpdated(String title, String signal) {
                                // Inserts a local placeholder card for this signal into tab 0.
                                updateCommentText(title, signal);
                            }

                            @Override
                            public void onPostStatus(Context context, byte type,
                                    long randomId, String chapterName, int failedCnt) {

                                Intent intent = JumpUtil
                                        .createBookCommentIntent(ReaderApplication.getApplicationImp(),
                                                randomId, chapterName, null, 0, 4, false, -1);

                                NotificationManager manager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                if (manager != null) {
                                    // A notification posted earlier under randomId is cleared
                                    // before a new one is built.
                                    manager.cancel((int) randomId);
                                }

                                NotificationCompat.Builder nc_builder;
                                String title = "书友圈:" + chapterName;

                                String tickerText = null;
                                // Type 30 posts nothing; type 31 sets the ticker to the pending
                                // failure count plus the failure text and falls through to post;
                                // any other type posts with a null ticker and content text.
                                switch (type) {
                                    case 30:
                                        break;
                                    case 31:
                                        tickerText = CommentPublisher.countPendingTasks(
                                                String.valueOf(NativeBookstoreOfficialClubActivity.this.bookId), failedCnt)
                                                + "条书评发送失败";
                                        // 失败时继续发出通知
                                    default: {

                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        PendingIntent pi = PendingIntent.getActivity(context, 25,
                                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        nc_builder = DisplayUtils
                                                .createNotificationBuilder(context);
                                        nc_builder.setTicker(tickerText);
                                        nc_builder.setContentTitle(title);
                                        nc_builder.setContentText(tickerText);
                                        nc_builder.setContentIntent(pi);

                                        Notification notification = nc_builder.build();
                                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                        // The notification id is the book id, so a later
                                        // notification for the same book replaces this one.
                                        manager.notify((int) NativeBookstoreOfficialClubActivity.this.bookId, notification);
                                        break;
                                    }
                                }
                            }
                        };
                        commentSender.submitComment(data);
                    }
                    else {
                        refreshPage(0);
                    }
                }
                else {
                    refreshPage(0);
                }
                break;
            }
            // Result 20100 is passed on to both tab fragments, and only on RESULT_OK.
            case 20100: {
                if (resultCode == Activity.RESULT_OK) {
                    NativeCommonFragment fragment = getFragment(0);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    fragment = getFragment(1);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            }
        }
    }

    private void updateCommentText(CharSequence title, String signal) {
        // Switches the pager to tab 0, then adds the placeholder through the comment page and
        // refreshes; if tab 0 is missing or holds another page, nothing is added.
        viewPager.setCurrentItem(0);
        NativeCommonFragment fragment = getFragment(0);
        if (fragment != null) {
            if (fragment.mHoldPage instanceof OfficialClubCommentPage) {
                ((OfficialClubCommentPage) fragment.mHoldPage).addNewComment(signal,
                        title.toString());
                fragment.refresh();
            }
        }
    }

    /**
     * Refreshes the fragment at tableIndex when it exists; a missing fragment is skipped.
     */
    protected void refreshPage(int tableIndex) {
        NativeCommonFragment fragment = getFragment(tableIndex);
        if (fragment != null) {
            fragment.refresh();
        }
    }
}

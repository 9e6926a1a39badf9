/*
 * Runs one bookshelf tab: the shelf list sits inside a pull-to-refresh layout, reacts to messages
 * from the host handler, and can show a short banner about an updated book that is outside the
 * visible rows. The constructor attaches the header container, the empty-shelf footer and the
 * adapter, and hooks up the refresh, swipe and touch callbacks plus the fragment and activity
 * callbacks. Those callbacks, and the first pre-draw with a laid-out header, all call
 * updateScrollOffset. Message 8007 carries update tags into showNewContentTip, which uses
 * ReadRecordStore so each book triggers the banner only once. Taps on rows, the banner and the
 * footer are not handled here; they are sent back to the shared handler as messages.
 */
package com.qq.reader.module.bookshelf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.BookShelfFragment;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.EmptyView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BookShelfListPage extends ShelfTabView implements
        SwipeRefreshLayout.OnSwipeListener, SwipeRefreshLayout.OnDispatchEventListener {
    /**
     * Keeps the ids of books already announced in the banner and the timestamps that
     * showNewContentTip saves to preferences; isRecorded stops a second banner for the same book.
     */
    private ReadRecordStore readRecordStore;
    private TextView hintText;
    private BookshelfAdapter bookshelfAdapter;
    /**
     * Set to true by message 10006 and to false by message 10007.
     */
    private boolean dataLoaded = false;
    private View headerLayout;
    private RelativeLayout contentLayout;
    private AbsListView.OnScrollListener scrollListener;
    private Activity activity;
    private SwipeRefreshLayout pullDownLayout;
    private LinearLayout newContentLayout;
    private TextView newContentText;
    /**
     * Set whenever a scroll back to the first row is requested, on resume and in startRefreshing.
     */
    private boolean scrollToTopPending = false;
    private BookShelfListeners.PageListener pageListener;

    public BookShelfListPage(int index, BookShelfFragment fragment, Activity context, Handler handler,
                             int statusBarHeight, int tabHeight, final BookshelfAdapter adapter, int layoutId) {
        // The superclass supplies rootView, listView, handler, context and footerView, which this
        // constructor and the rest of the class use.
        super(index, context, handler, statusBarHeight, tabHeight, layoutId);
        readRecordStore = new ReadRecordStore();
        bookshelfAdapter = adapter;

        headerLayout = rootView.findViewById(R.id.bookshelf_scrollable_header_layout);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        // The header container is built on the application context and placed 32dp below the top
        // of the scrollable header.
        headerContainer = new FrameLayout(context.getApplicationContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DisplayUtils.dpToPx(32.0F), 0, 0);
        ((ViewGroup) headerLayout).addView(headerContainer, lp);
        // The footer is added before setAdapter because older ListView versions only accept
        // footers added before an adapter is set.
        addEmptyFooter();

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(bookshelfAdapter);
        // The super call keeps the image loader's scroll-state handling; onScroll is overridden
        // with an empty body.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(getFromActivity()).getLoader(), false, false) {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        this.activity = context;
        pullDownLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.bookshelf_pull_down_view);
        pullDownLayout.setDispatchEventListener(this);
        pullDownLayout.setOnSwipeListener(this);
        pullDownLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBookshelf();
            }
        });
        // The banner's top padding equals the main tab height, so hint text shows below the tab
        // bar.
        pullDownLayout.setmBannerPaddingTop(getFromActivity().getResources().getDimensionPixelSize(R.dimen.main_tab_height));

        newContentLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_has_new_content);
        newContentText = (TextView) rootView.findViewById(R.id.tv_has_new_content);

        // When the adapter changes, the list height changes with it, so the scroll offset is
        // worked out again.
        fragment.setAdapterChangedListener(new BookShelfListeners.AdapterChangedListener() {
            @Override
            public void onAdapterChanged() {
                updateScrollOffset();
            }
        });

        // On each resume the list scrolls smoothly back to the first row.
        fragment.setOnResumeListener(new BookShelfListeners.OnResumeListener() {
            @Override
            public void onResume() {
                if (listView != null) {
                    scrollToTopPending = true;
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        ((MainActivity) this.activity).setActivityListener(new BookShelfListeners.ActivityListener() {
            @Override
            public void onMainTabSelected() {
                updateScrollOffset();
            }
        });

        // Returning false skips this draw pass until the header has a height; once it has one, the
        // offset is computed and the listener removes itself, so it runs only once.
        headerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean isDone = false;

                if (headerLayout.getHeight() != 0) {
                    updateScrollOffset();

                    headerLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                    isDone = true;
                }

                return isDone;
            }
        });
    }

    /**
     * This view receives the text that showHintText displays for messages 8007, 8008 and 300009.
     */
    public void setHintText(TextView hintText) {
        this.hintText = hintText;
    }

    public void finishRefresh() {
        pullDownLayout.stopRefreshing();
    }

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setPageListener(BookShelfListeners.PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * 刷新书架
     */
    public void refreshBookshelf() {
        //有网
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // With a connection, the only thing done here is hiding the spinner after 1000 ms.
            this.pullDownLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pullDownLayout.setRefreshing(false);
                }
            }, 1000);
        } else
        //无网
        {
            // Without a connection, message 300004 is sent first, then message 1257 with obj true,
            // and an analytics event is logged.
            handler.sendEmptyMessage(300004);

            Message msg = Message.obtain();
            msg.what = 1257;
            msg.obj = true;
            handler.sendMessage(msg);

            RDM.stat("event_A104", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Does nothing when logged out. If the host is not a MainActivity, the loading state stays on
     * until message 10006 or 10007 clears it.
     */
    public void refreshAfterLogin() {
        if (LoginManager.isLoggedIn()) {
            setLoadingState(true);
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshOnLogin();
            }
        }
    }

    /**
     * Sets the adapter again and refreshes it, shows the spinner, and then lets refreshBookshelf
     * hide it after 1 s or send the offline messages.
     */
    public void startRefreshing() {
        scrollToTopPending = true;
        listView.setAdapter(bookshelfAdapter);
        bookshelfAdapter.notifyDataSetChanged();
        pullDownLayout.setRefreshing(true);
        refreshBookshelf();
    }

    @Override
    public void onRefreshStart() {

    }

    /**
     * Called by the host with messages from the shared handler; codes not listed here are ignored.
     */
    public void handleMessage(Message msg_) {
        switch (msg_.what) {
            case 8007: {
                OnlineTag[] tags = (OnlineTag[]) msg_.obj;
                String hintTextStr = "";

                if (tags != null && tags.length > 0) {
                    // For example, three tags give the hint "3本书有更新". The banner is posted to the
                    // list's queue so it runs after pending layout, and it is skipped while an
                    // audio book is playing.
                    hintTextStr = tags.length + "本书有更新";
                    if (!isAudioBookPlaying()) {
                        final OnlineTag[] finalTags = tags;
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                showNewContentTip(finalTags);
                            }
                        });
                    }
                } else {
                    hintTextStr = ReaderApplication.getApplicationImp().getResources().getString(R.string.bookshelf_no_follow_new_content);
                }
                this.pullDownLayout.showHintText(hintTextStr, hintText);
                break;
            }
            //show onRefresh fail
            case 8008:
            // obj should be a String. Any other type fails the cast and is caught, and the generic
            // failure text is shown instead.
            case 300009: {
                try {
                    String message = (String) msg_.obj;
                    this.pullDownLayout.showHintText(message, hintText);
                } catch (Exception e) {
                    this.pullDownLayout.showHintText(ReaderApplication.getApplicationImp().getResources()
                            .getString(R.string.pulldownview_failed), hintText);
                }

                break;
            }
            // 10006 and 10007 both stop the spinner and clear the loading state; they differ only
            // in the value stored in dataLoaded.
            case 10006: {
                if (this.pullDownLayout != null) {
                    dataLoaded = true;
                    this.pullDownLayout.setRefreshing(false);
                    setLoadingState(false);
                }

                break;
            }
            case 10007: {
                if (this.pullDownLayout != null) {
                    dataLoaded = false;
                    this.pullDownLayout.setRefreshing(false);
                    setLoadingState(false);
                }

                break;
            }

            default:
        }
    }

    /**
     * Returns true only when the service exists, the play state is 0, 4 or 5, and there is a
     * current item; any exception from the service counts as not playing.
     */
    private boolean isAudioBookPlaying() {
        if (AudioBookPlayer.service != null) {
            try {
                int state = AudioBookPlayer.service.getPlayState();
                if (state == 0 || state == 5 || state == 4) {
                    if (AudioBookPlayer.service.getCurrentItem() != null) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 提示有新内容
     */
    private void showNewContentTip(OnlineTag[] tags) {
        // Tags are sorted newest first before the shelf is searched.
        sortTagsByTime(tags);
        int headerViewCount = listView.getHeaderViewsCount();
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        // Adapter positions become data indices by subtracting the header count. For example, with
        // one header and rows 0 to 5 visible, first stays 0 because it is inside the header and
        // last becomes 4.
        if (firstVisiblePos >= headerViewCount) {
            firstVisiblePos -= headerViewCount;
        }
        if (lastVisiblePos >= headerViewCount) {
            lastVisiblePos -= headerViewCount;
        }
        // A last position of -1, as when no rows are laid out, ends the search here.
        if (firstVisiblePos < 0 || lastVisiblePos < 0) {
            return;
        }
        //遍历书架查找第一个更新的item
        List<Mark> marks = bookshelfAdapter.getMarks();
        int updatePos = -1;
        boolean findTheUpdateBook = false;
        Mark uMark = null;
        // First pass: rows above the visible window, from the top; it stops at the first shelf
        // entry whose id matches any tag.
        for (int i = 0; i < firstVisiblePos; i++) {
            for (OnlineTag tag : tags) {
                if (marks.get(i).getId()
                        .equals(tag.getId())) {
                    findTheUpdateBook = true;
                    updatePos = i;
                    uMark = marks.get(i);
                    break;
                }
            }
            if (findTheUpdateBook) {
                break;
            }
        }
        // Second pass, used only if the first finds nothing: it starts at the last visible row
        // itself and runs to the end of the shelf.
        if (!findTheUpdateBook) {
            int count = marks.size();
            for (int i = lastVisiblePos; i < count; i++) {
                for (OnlineTag tag : tags) {
                    if (marks.get(i).getId()
                            .equals(tag.getId())) {
                        findTheUpdateBook = true;
                        updatePos = i;
                        uMark = marks.get(i);
                        break;
                    }
                }
                if (findTheUpdateBook) {
                    break;
                }
            }
        }
        // recordUpdatedBook returns -1 when nothing was found or the book was already announced,
        // and either case hides the banner.
        final int recordedIndex = recordUpdatedBook(marks, updatePos);
        final Mark updatedMark = uMark;
        if (!findTheUpdateBook) {
            newContentLayout.setVisibility(View.GONE);
        } else {
            if (recordedIndex < 0) {
                newContentLayout.setVisibility(View.GONE);
            } else {
                // Saves the timestamp that recordUpdatedBook just copied from the default time.
                AppConfig.AppConfigPrefs.saveShownTime(this.activity, readRecordStore.getLastTimestamp());
                //判断有没有未读章节
                int unreadCount = 0;
                OnlineTag onlineTag = OnlineTagDao.getInstance().getOnlineTag(
                        String.valueOf(updatedMark.getBookId()));
                if (onlineTag != null) {
                    // For example, 120 total chapters and 100 read give 20 unread; a negative
                    // difference is clamped to 0.
                    unreadCount = onlineTag.getTotalChapterCount()
                            - onlineTag.getReadChapterCount();
                    if (unreadCount < 0) {
                        unreadCount = 0;
                    }
                }
                StringBuilder builder = new StringBuilder();
                // The result is the formatted book name plus, when there are unread units, ",20"
                // and a suffix chosen by mark type: 8 and 9 each have their own suffix, and all
                // other types share a third.
                builder.append(String.format(
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.bookshelf_has_new_content), updatedMark.getBookName()));
                if (unreadCount > 0) {
                    builder.append(",");
                    builder.append(unreadCount);
                    if (updatedMark.getType() == 8) {
                        builder.append("集未听");
                    } else if (updatedMark.getType() == 9) {
                        builder.append("话未读");
                    } else {
                        builder.append("章未读");
                    }
                }
                newContentLayout.setVisibility(View.VISIBLE);
                RDM.stat("event_B457", null, ReaderApplication.getApplicationImp());
                newContentText.setText(builder.toString());
                // A tap hides the banner and sends 300005 with the data index, the same message
                // onItemClick sends for a row.
                newContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newContentLayout
                                .setVisibility(View.GONE);
                        Message message = handler.obtainMessage();
                        message.what = 300005;
                        if (recordedIndex >= 0) {
                            message.arg1 = recordedIndex;
                        }
                        message.sendToTarget();
                        RDM.stat("event_B458", null, ReaderApplication.getApplicationImp());
                        StatProxy.onClick(v);
                    }
                });
                //消失
                newContentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (newContentLayout != null && newContentLayout.getVisibility() == View.VISIBLE) {
                            newContentLayout.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
        }
    }

    /**
     * 记录更新的书籍
     *
     * @return 新的书籍数组下标，已记录过或未找到时为-1
     */
    private int recordUpdatedBook(List<Mark> list, final int updatePos) {
        if (updatePos >= 0) {
            Mark mark = list.get(updatePos);
            long bookId = mark.getBookId();
            readRecordStore.setLastTimestamp(AppConfig.AppConfigPrefs.getDefaultTime(context));
            long currentTime = System.currentTimeMillis();
            readRecordStore.setRecordTime(currentTime);
            ReadRecordStore.ReadRecord record = new ReadRecordStore.ReadRecord(bookId, currentTime);
            if(!readRecordStore.isRecorded(bookId)){
                readRecordStore.addRecord(record);
                return updatePos;
            }
        }
        return -1;
    }

    private void sortTagsByTime(OnlineTag[] tags) {
        if (tags != null && tags.length > 1) {
            // For example, update times 200, 500 and 300 sort to 500, 300, 200. Null or
            // single-element arrays are left as they are.
            Arrays.sort(tags, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    OnlineTag tag1 = (OnlineTag) lhs;
                    OnlineTag tag2 = (OnlineTag) rhs;
                    // 按更新时间倒序，避免差值强转int溢出
                    if (tag2.getUpdateTime() > tag1.getUpdateTime()) {
                        return 1;
                    }
                    if (tag2.getUpdateTime() < tag1.getUpdateTime()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * The footer-count check means only one empty-shelf footer is ever added; its button sends
     * message 10016.
     */
    public void addEmptyFooter() {
        if (listView.getFooterViewsCount() == 0) {
            EmptyView emptyView = new EmptyView(context);
            emptyView.setEmptyType(4)
                    .setTitleText("空空如也")
                    .setContentText("找好书，愉快的阅读吧")
                    .setButtonText("立即去找书")
                    .setIconResource(R.drawable.empty02)
                    .setButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(10016);
                            RDM.stat("event_A143", null, ReaderApplication
                                    .getApplicationImp());
                            StatProxy.onClick(v);
                        }
                    });
            footerView = emptyView;
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
        int realPos = 0;
        // For example, with one header, position 3 becomes index 2. A tap on the header gives a
        // negative index, and a tap on the footer gives an index equal to the count, so both are
        // ignored.
        realPos = pos - listView.getHeaderViewsCount();
        if (realPos >= 0 && realPos < bookshelfAdapter.getCount()) {
            Message msg = handler.obtainMessage(300005);
            msg.arg1 = realPos;
            msg.sendToTarget();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
                                   long arg3) {
        int realPos = 0;
        realPos = pos - listView.getHeaderViewsCount();
        if (realPos >= 0 && realPos < bookshelfAdapter.getCount()) {
            Message msg = handler.obtainMessage(300006);
            msg.arg1 = realPos;
            msg.sendToTarget();
        }
        // The long press is consumed even when the position was out of range, so no normal click
        // follows it.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public BaseAdapter getAdapter() {
        return bookshelfAdapter;
    }

    @Override
    public void hideFooter() {
        // footerView is set by addEmptyFooter, which the constructor always calls.
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void showFooter() {
        if (footerView.getVisibility() == View.GONE) {
            footerView.setVisibility(View.VISIBLE);
        }
        // The analytics event is logged on every call, even when the footer was already visible.
        RDM.stat("event_A142", null, ReaderApplication.getApplicationImp());
    }

    public void updateScrollOffset() {
        // Returns early until the adapter, the content height, the tab height and the header
        // height are all known.
        if (bookshelfAdapter == null || contentLayout == null || contentLayout.getHeight() == 0) {
            return;
        }
        int tempHeight = ReaderApplication.tabViewHeight;
        if (ReaderApplication.tabViewHeight == 0) {
            return;
        }
        if (headerLayout.getHeight() == 0) {
            return;
        }

        int topHeight = headerLayout.getHeight();
        // For example, content 1800 px, tab 150 px and header 300 px leave 1350 px. At 3 px per
        // dp, 20 rows of 91dp are 5460 px; minus 1350 and a 72 px status bar, that gives 4038 px.
        int bookshelfHeight = contentLayout.getHeight() - tempHeight
                - topHeight;
        int totalBookshelfHeight = DisplayUtils.dpToPx(91.0F)
                * bookshelfAdapter.getCount() - bookshelfHeight
                - DisplayUtils.getStatusBarHeight(this.activity);
    }

    @Override
    public void onSwipe(int offset) {

    }

    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onSwipeEnd() {
        updateScrollOffset();
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        // Only finger release triggers a recomputation, not every move event.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            updateScrollOffset();
        }
    }
}

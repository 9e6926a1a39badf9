/*
 * Owns a popup menu for the reading page's top bar, built lazily on first use. toggle is the entry
 * point. It first refreshes the menu from the given TopBarState: the first call creates and fills
 * the menu, and later calls only adjust the idea item, drop item 1016 in landscape and redraw. It
 * then shows the menu if hidden, or cancels it if showing. Item clicks close the popup and forward
 * their id to the listener set through setListener.
 */
package com.qq.reader.module.readpage.readerui.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.view.PopupMenu2;
import com.qq.reader.view.ToolbarView;
import com.qq.reader.view.callback.ValueFilter;

/**
 * 阅读页上方功能栏（详情，书评，分享...）
 */
public class ReaderTopBarManager {
    /**
     * Stays null until refreshTopBar runs with a non-null activity and state. After that it is
     * reused, so the items added at creation persist.
     */
    private PopupMenu2 topBar;
    private Activity activity;
    /**
     * Read at click time rather than at creation, so setListener can be called before or after the
     * bar is built.
     */
    private ToolbarView.OnMenuClickListener listener;
    private Mark mark;

    public ReaderTopBarManager(Activity activity, Mark mark) {
        this.activity = activity;
        this.mark = mark;
    }

    public void setListener(ToolbarView.OnMenuClickListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新 normal topbar
     */
    private void refreshTopBar(ToolbarView.TopBarState showMode) {
        if (activity == null || showMode == null) {
            return;
        }

        if (topBar == null) {
            // Night mode is read from AppConfig only here, at creation; later changes reach the
            // bar only through setNightMask.
            topBar = new PopupMenu2(activity, 7, (int) activity.getResources().getDimension(R.dimen.read_page_top_bar_width), 1);
            topBar.setEnableNightMask(false);
            topBar.setNightMode(AppConfig.ThemeConfig.nightMode);
            // && binds tighter than ||, so items are added when bookType is 1 or when the mark has
            // a positive book id. For example, bookType 2 with a null mark gives a bar with no
            // items.
            if (showMode.getBookType() == 1 || mark != null && mark.getBookId() > 0) {
                //详情
                topBar.addItem(getText(R.string.readpage_topbar_detail), R.drawable.readpage_topbar_detail,
                        R.drawable.readpage_topbar_detail_night, 1013, false);

                //相似书
                topBar.addItem(getText(R.string.readpage_topbar_similar_book), R.drawable.readpage_topbar_similar_book,
                        R.drawable.readpage_topbar_similar_book_night, 1019, false);

                //书评
                updateIdeaItem(showMode.getIdeaState());

                //分享
                topBar.addItem(getText(R.string.readpage_topbar_share), R.drawable.readpage_topbar_share,
                        R.drawable.readpage_topbar_share_night, 1014, false);

                //反馈
                topBar.addItem(getText(R.string.readpage_topbar_report), R.drawable.readpage_topbar_report,
                        R.drawable.readpage_topbar_report_night, 1017, false);
            }
            topBar.setOnItemClickListener(new ValueFilter() {

                @Override
                public boolean accept(int id) {
                    if (topBar != null) {
                        // The popup is cancelled before the listener runs, so whatever the handler
                        // opens does not find the bar still showing.
                        topBar.cancel();
                    }
                    if (listener != null) {
                        listener.onMenuClick(id, null);
                    }
                    return false;
                }
            });

        } else {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // In landscape, where width is greater than height, item 1016 is removed on every
            // refresh after creation.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                topBar.removeItem(1016);
            }
            // An existing idea item only has its label swapped for state 1 or 2; any other state
            // leaves it unchanged. If the item is missing, it is added now, which covers a state
            // that was neither 1 nor 2 at creation.
            if (topBar.menuAdapter.hasItem(1010)) {
                if (showMode.getIdeaState() == 1) {
                    topBar.updateItem(getText(R.string.readpage_topbar_idea), R.drawable.idea_on_day, R.drawable.idea_on_night,
                            1010, "显示");

                } else if (showMode.getIdeaState() == 2) {
                    topBar.updateItem(getText(R.string.readpage_topbar_idea), R.drawable.idea_on_day, R.drawable.idea_on_night,
                            1010, "隐藏");
                }
            } else {
                updateIdeaItem(showMode.getIdeaState());
            }

            topBar.refresh();

        }
    }

    /**
     * 书评项添加
     */
    private void updateIdeaItem(int mode) {
        // States other than 1 and 2 add nothing; modes 2 and 1 differ only in the trailing label
        // passed.
        if (mode == 2) {
            topBar.addItem(getText(R.string.readpage_topbar_idea), R.drawable.idea_on_day, R.drawable.idea_on_night,
                    1010, "隐藏");
        } else if (mode == 1) {
            topBar.addItem(getText(R.string.readpage_topbar_idea), R.drawable.idea_on_day, R.drawable.idea_on_night,
                    1010, "显示");
        }
    }

    private String getText(int id) {
        // Returns an empty string without an activity, though refreshTopBar already returns early
        // in that case.
        return activity != null ? activity.getResources().getString(id) : "";
    }

    public void toggle(ToolbarView.TopBarState showmode) {
        // The refresh runs on every toggle, including the one that hides the bar.
        refreshTopBar(showmode);
        // isFinishing is checked so the popup is not shown on an activity that is being torn down.
        if (topBar == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (!topBar.isShowing()) {
            topBar.show();
            // RDM.stat with event_B183 is called only on the show path, never when cancelling.
            RDM.stat("event_B183", null, activity);

        } else {
            topBar.cancel();
        }
    }

    public boolean isShowing() {
        return topBar != null ? topBar.isShowing() : false;
    }

    public void dismiss() {
        if(topBar != null){
            topBar.cancel();
        }
    }

    /**
     * Only setNightMode is changed here; setEnableNightMask stays false as set at creation.
     */
    public void setNightMask(boolean isNight) {
        if (topBar != null) {
            // Affects only a bar that already exists; a bar created later reads
            // AppConfig.ThemeConfig.nightMode instead.
            topBar.setNightMode(isNight);
        }
    }
}

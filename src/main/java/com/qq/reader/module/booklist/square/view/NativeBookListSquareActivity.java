/*
 * Hosts the book list square's tabbed pager, adds a filter label at the right of the tab strip,
 * and shows "my book list" and search buttons in the title bar. Tapping the label opens a sort
 * popup seeded from selectedSortModel. Confirming a choice stores the model, passes it as
 * "searchParams" to the fragments at pager positions 1 and 2, and reloads them. Closing the popup
 * without confirming re-reads the model from the current page. The label is hidden on tab 0, and
 * most actions also report statistics events.
 */
package com.qq.reader.module.booklist.square.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.booklist.common.BookListTabs;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.booklist.square.page.BookListSquarePage;
import com.qq.reader.module.bookstore.qnative.activity.NativeNewTabTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

public class NativeBookListSquareActivity extends NativeNewTabTwoLevelActivity implements View.OnClickListener, BookListSortPopup.SortSelectListener {
    private TextView filterLabel;
    private ImageButton myBookListButton;
    private BookListSortPopup filterWindow = null;
    /**
     * Cached sort model, filled lazily from the current page by getSortSelectModel and replaced by
     * a confirmed popup choice; null means it has not been read yet.
     */
    private BookListSortSelectModel selectedSortModel = null;
    /**
     * Index of the selected tab, updated in onPageSelected and reported as the "type" of the
     * filter statistics events.
     */
    private int currentPageIndex = 1;
    /**
     * Set by the popup's confirm callback just before it dismisses the popup, so the dismiss
     * listener keeps the confirmed model instead of re-reading the page's; the listener clears it
     * on every dismiss.
     */
    private boolean skipDismissSync = false;
    /**
     * Read and cleared by the fragments, so only the first exposed fragment marks its page visible
     * from setPageExposureFromFragment.
     */
    public boolean firstLoad = true;

    /**
     * Returns the cached model, or asks the current fragment's page for it. The result stays null
     * when there is no fragment or the page is not a BookListSquarePage.
     */
    public BookListSortSelectModel getSortSelectModel() {
        if (selectedSortModel == null) {
            NativePageFragmentForBookListSquare fragment = (NativePageFragmentForBookListSquare) getCurrentFragment();
            if (fragment != null) {
                BaseNativePage page = fragment.mHoldPage;
                if (page instanceof BookListSquarePage) {
                    selectedSortModel = ((BookListSquarePage) page).getSortSelectModel();
                }
            }
        }
        return selectedSortModel;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reports the page event with type "0"; onPageSelected later reports the same event with
        // each selected position.
        reportPageStat("event_D245", "0");
    }

    @Override
    protected void initViews(Bundle bundle) {
        super.initViews(bundle);
        filterWindow = new BookListSortPopup(this);
        filterWindow.setListener(this);
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A plain dismiss (outside tap, back key, label tap) drops unconfirmed edits by
                // taking the page's refreshed model.
                if (!skipDismissSync) {
                    NativePageFragmentForBookListSquare f = (NativePageFragmentForBookListSquare) getCurrentFragment();
                    if (f != null && f.mHoldPage != null) {
                        if (f.mHoldPage instanceof BookListSquarePage) {
                            selectedSortModel = ((BookListSquarePage) f.mHoldPage).refreshSortSelectModel();
                        }
                    }
                }
                skipDismissSync = false;
            }
        });
        filterLabel = new TextView(NativeBookListSquareActivity.this);
        ((RelativeLayout) tabStrip.getParent()).addView(filterLabel);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) filterLabel.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, DisplayUtils.dpToPx(14.0F), 0);
        setFilterLabel("筛选", R.color.text_color_c206, R.drawable.ic_book_list_filtrate);
        filterLabel.setOnClickListener(this);
        // Hidden at first because tab 0 has no filter; onPageSelected shows it for the other
        // positions.
        filterLabel.setVisibility(View.GONE);
        filterLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_class_3));

        // Makes the tab strip only as wide as its tabs, pinned to the left, so the label aligned
        // to the right has room.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tabStrip.getLayoutParams();
        if (p != null) {
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }


        myBookListButton = (ImageButton) super.findViewById(R.id.profile_header_right_image);
        myBookListButton.setVisibility(View.VISIBLE);
        myBookListButton.setImageResource(R.drawable.icon_mybooklist);
        myBookListButton.setBackgroundDrawable(null);
        myBookListButton.setOnClickListener(this);

        ImageButton searchButton = (ImageButton) super.findViewById(R.id.profile_header_right_collect);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.titlebar_icon_search_selector);
        searchButton.setBackgroundDrawable(null);
        searchButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                RDM.stat("event_z349", null, NativeBookListSquareActivity.this); //native搜索
                StatisticsManager.getInstance().reportEvent("event_z349", null);

                JumpUtil.openSearch(NativeBookListSquareActivity.this, "");
                StatReporter.reportClicked("pn_booklist", "", "search", "", "", null);
            }
        });

        tabStrip.bindViewPager(3, viewPager);
        tabStrip.setOnTabClickForStat(new PagerSlidingTabStrip.OnTabClickForStatListener() {
            @Override
            public void onClick(int position) {
                StatReporter.reportClicked("pn_booklist", "", BookListTabs.getTabTitle(position), "", "", null);
            }
        });


    }

    /**
     * Sets the label text and color and puts the given icon on its left, sized 16dp square;
     * setCompoundDrawablePadding takes pixels, so the gap is 4px.
     */
    private void setFilterLabel(String text, int colorResId, int lableResId) {
        filterLabel.setText(text);
        filterLabel.setTextColor(getResources().getColor(colorResId));
        Drawable leftD = getResources().getDrawable(lableResId);
        leftD.setBounds(0, 0, DisplayUtils.dpToPx(16.0F), DisplayUtils.dpToPx(16.0F));
        filterLabel.setCompoundDrawables(leftD, null, null, null);
        filterLabel.setCompoundDrawablePadding(4);
    }

    @Override
    public void onClick(View v) {
        // Tapping the label toggles the popup. Before it opens, the popup gets the current model,
        // which is fetched from the page if not cached yet.
        if (v == filterLabel) {
            if (filterWindow.isShowing()) {
                filterWindow.dismiss();
            } else {
                if (selectedSortModel == null) {
                    selectedSortModel = getSortSelectModel();
                }
                filterWindow.updateData(selectedSortModel);
                // Drops the popup below the title bar, offset 2px downward.
                filterWindow.showAsDropDown(titleBar, 0, 2);
                StatReporter.reportShown("pn_booklist_filters", "", "", "", "", null);
                reportPageStat("event_D247", "" + currentPageIndex);
                // Tab 0 has no tab key for this click event; it is normally unreachable here
                // because the label is hidden on tab 0.
                if (currentPageIndex != 0) {
                    StatReporter.reportClicked("pn_booklist", BookListTabs.getTabKey(currentPageIndex), "筛选", "", "", null);
                }
            }
        } else if (v == myBookListButton) {
            openMyBookList();
        }
        // Runs for every click, including views other than these two.
        StatProxy.trackClick(v);
    }

    /**
     * With no login, it starts the login flow and opens the list only when the callback reports
     * errorCode 1. Both statistics calls run either way.
     */
    private void openMyBookList() {
        if (LoginManager.isLoggedIn()) {
            JumpUtil.goMyBookList(this, null);
        } else {
            startLogin();
            setLoginNextTask(new LoginCallback2() {
                @Override
                public void onLoginResult(int errorCode) {
                    if (errorCode == 1) {
                        JumpUtil.goMyBookList(NativeBookListSquareActivity.this, null);
                    }
                }
            });
        }
        RDM.stat("event_D246", null, ReaderApplication.getApplicationImp());
        StatReporter.reportClicked("pn_booklist", "", "mybooklist", "", "", null);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The label shows only on non-zero tabs. The first visit to such a tab, with no model
        // cached yet, fills the model and label.
        filterLabel.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (selectedSortModel == null && position != 0) {
            syncFilterLabel();
        }
        currentPageIndex = position;
        reportPageStat("event_D245", "" + position);
        reportPageStat("event_D249", "" + position);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Scores the selected items: each name containing "全部" adds 100 and copies its first two
     * characters into the label, and any other adds 1. Score 0 gives the inactive "筛选" label;
     * exactly 100, meaning a single "全部" item, keeps the copied text in the active style. Any
     * other score, e.g. 2 for two plain items or 101, shows the active "筛选". The substring is
     * always in range because containing "全部" means the name is at least two characters.
     */
    public void syncFilterLabel() {
        selectedSortModel = getSortSelectModel();
        if (selectedSortModel != null) {
            int ret = 0;
            for (int i = 0; i < selectedSortModel.getSize(); i++) {
                BookListSortSelectModel.SortItem item = selectedSortModel.get(i);
                if (item.selected) {
                    if (item.name.contains("全部")) {
                        ret += 100;
                        filterLabel.setText(item.name.substring(0, 2));
                    } else {
                        ret++;
                    }
                }
            }
            if (ret == 0) {
                setFilterLabel("筛选", R.color.text_color_c103, R.drawable.ic_book_list_filtrate_un);
            } else if (ret == 100) {
                setFilterLabel(filterLabel.getText().toString(), R.color.text_color_c206, R.drawable.ic_book_list_filtrate);
            } else {
                setFilterLabel("筛选", R.color.text_color_c206, R.drawable.ic_book_list_filtrate);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup so it does not outlive the destroyed activity's window.
        if (filterWindow.isShowing()) {
            filterWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back while the popup is open only closes it and skips the default back handling, so the
        // activity stays.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterWindow.isShowing()) {
            filterWindow.dismiss();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Confirm callback from the popup. The skip flag must be set before the dismiss below, or the
     * dismiss listener would overwrite the chosen model with the page's.
     */
    @Override
    public void onClick(View v, BookListSortSelectModel model) {
        skipDismissSync = true;
        syncFilterLabel();
        selectedSortModel = model;
        if (holdPage instanceof BookListSquarePage) {
            if (filterWindow != null && filterWindow.isShowing()) {
                filterWindow.dismiss();
            }
            if (getCurrentFragment() instanceof NativePageFragmentForBookListSquare) {
                // Only the fragments at pager positions 1 and 2 receive the new search parameters
                // and reload with the pull-down animation; a fragment the adapter has not created
                // yet is skipped.
                NativePageFragmentForBookListSquare wrapper = (NativePageFragmentForBookListSquare) pagerAdapter.getFragment(1);
                if (wrapper != null) {
                    wrapper.addSerializableToBundle("searchParams", model);
                    wrapper.refreshWithoutPulldown(true);
                }

                wrapper = (NativePageFragmentForBookListSquare) pagerAdapter.getFragment(2);
                if (wrapper != null) {
                    wrapper.addSerializableToBundle("searchParams", model);
                    wrapper.refreshWithoutPulldown(true);
                }
            }

        }
        reportPageStat("event_D248", "" + currentPageIndex);
        StatReporter.reportClicked("pn_booklist_filters", "", "确定", "", "", null);
    }

    @Override
    public void doFunction(Bundle bundle) {
        super.doFunction(bundle);
        // A qurl containing "myBookList" goes through the login-checked path; any other is
        // executed, and failures are only printed.
        String key_qurl = bundle.getString("key_qurl", "");
        if (!TextUtils.isEmpty(key_qurl)) {
            if (key_qurl.contains("myBookList")) {
                openMyBookList();
            } else {
                try {
                    URLCenter.excuteURL(this, key_qurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the named event with a "type" entry only when type is non-empty.
     */
    private void reportPageStat(String pn, String type) {
        HashMap<String, String> hash = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            hash.put("type", type);
        }
        RDM.stat(pn, hash, ReaderApplication.getApplicationImp());
    }

    @Override
    public void finish() {
        // When launched with "need_start_main", opens the main page before closing so the user
        // does not leave the app.
        if (enterBundle.getBoolean("need_start_main", false)) {
            JumpUtil.goToMainPage((Activity) this, (JumpActivityParameter) null);
        }
        super.finish();
    }
}

/*
 * Builds the home screen's bottom bar from three parallel tables (tags, fragment class names,
 * title strings) and swaps tab fragments in one content area. Each tab view is made only if its
 * fragment class loads, so tabViews holds null for a tab left out. switchTab is the one path that
 * shows a tab: it falls back to the first tab with a view, adds the fragment under its tag the
 * first time and later shows it, and hides the other tabs. currentTab is saved across recreation,
 * while an intent's main_tab_tag is honoured only on a fresh start.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookshelf.BookShelfListeners;

/**
 * The home screen: a bottom bar of tabs, each a fragment. A tab whose fragment class is not in
 * the program is left off the bar; tab numbers stay those of TAB_TAGS.
 */
public class MainActivity extends ReaderBaseActivity {

    private static final String KEY_CURRENT_TAB = "main_current_tab";

    /**
     * Index i means the same tab in TAB_TAGS, TAB_CLASSES, TAB_TITLES and tabViews, so all must
     * keep the same order and length; the tag is also the fragment's tag in the FragmentManager.
     */
    static final String[] TAB_TAGS = {
            "bookstand_tab",
            "feed_tab",
            "bookstore_tab",
            "benefit_tab",
            "usercenter_tab",
    };

    private static final String[] TAB_CLASSES = {
            "com.qq.reader.activity.BookShelfFragment",
            "com.qq.reader.module.feed.activity.FeedTabContainerFragment",
            "com.qq.reader.module.bookstore.qnative.fragment.NativeBookStoreStackFragmentForHomePage",
            "com.qq.reader.module.benefit.fragment.NativeBenefitTabFragment",
            "com.qq.reader.activity.UserCenterFragment",
    };

    private static final int[] TAB_TITLES = {
            R.string.main_tab_bookstand,
            R.string.main_tab_feed,
            R.string.main_tab_bookstore,
            R.string.main_tab_benefit,
            R.string.main_tab_usercenter,
    };

    /**
     * Null at an index whose fragment class is not in the program; switchTab uses a null here to
     * treat that index as having no tab.
     */
    private final TextView[] tabViews = new TextView[TAB_TAGS.length];
    /**
     * Stays -1 until the first switchTab, and also when no tab at all could be shown.
     */
    private int currentTab = -1;
    private BookShelfListeners.ActivityListener activityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_home);
        ReaderApplication.timeLog.addSplit("MainActivity onCreate");
        final ViewGroup tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            if (!isTabInProgram(i)) {
                continue;
            }
            TextView tabView = (TextView) inflater.inflate(R.layout.main_tab_item, tabBar, false);
            tabView.setText(TAB_TITLES[i]);
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(index);
                }
            });
            tabBar.addView(tabView);
            tabViews[i] = tabView;
        }
        // Posted so the height is read after the bar has been laid out; read at once it would
        // still be 0.
        tabBar.post(new Runnable() {
            @Override
            public void run() {
                ReaderApplication.tabViewHeight = tabBar.getHeight();
            }
        });
        // A recreated screen returns to the tab it saved; a new one starts at 0.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(KEY_CURRENT_TAB, 0) : 0;
        // The intent's tag is used only on a fresh start, so after recreation the saved tab wins.
        if (savedInstanceState == null && getIntent().getStringExtra("main_tab_tag") != null) {
            switchTab(getIntent().getStringExtra("main_tab_tag"));
        } else {
            switchTab(tab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }

    private boolean isTabInProgram(int index) {
        try {
            // The single-argument forName also initialises the class, so its static initialisers
            // run here.
            Class.forName(TAB_CLASSES[index]);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void switchTab(String tag) {
        for (int i = 0; i < TAB_TAGS.length; i++) {
            if (TAB_TAGS[i].equals(tag)) {
                switchTab(i);
                return;
            }
        }
    }

    /**
     * Shows tab index, or the first tab in the program when index has none.
     */
    private void switchTab(int index) {
        // Example: index 1 when the feed class is absent gives tabViews[1] == null, so the scan
        // below picks 0 if the bookshelf tab exists.
        if (index < 0 || index >= TAB_TAGS.length || tabViews[index] == null) {
            index = -1;
            // The index < 0 condition stops the scan at the first tab that has a view.
            for (int i = 0; i < tabViews.length && index < 0; i++) {
                if (tabViews[i] != null) {
                    index = i;
                }
            }
            // With no tab in the program nothing changes, and currentTab keeps its old value.
            if (index < 0) {
                return;
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    // The tag lets findFragmentByTag find this fragment on later switches and
                    // after the FragmentManager restores it on recreation.
                    ft.add(R.id.main_tab_content, Fragment.instantiate(this, TAB_CLASSES[i], tabArguments(i)), TAB_TAGS[i]);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                ft.hide(fragment);
            }
            if (tabViews[i] != null) {
                tabViews[i].setSelected(i == index);
                tabViews[i].setTextColor(getResources().getColor(
                        i == index ? R.color.main_tab_selected : R.color.main_tab_normal));
            }
        }
        // Allows the commit even after the state has been saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
        currentTab = index;
        // Index 0 is the bookshelf tab.
        if (index == 0 && activityListener != null) {
            activityListener.onMainTabSelected();
        }
    }

    /**
     * What a tab's fragment is made with: the feed tab gets the address of its channels and the
     * channel (and the page of it) that the screen was opened at ("tab_id", "tab_index"); the
     * benefit tab its page; the user centre the page of the reader's own centre.
     */
    private Bundle tabArguments(int index) {
        Bundle args = new Bundle();
        if ("feed_tab".equals(TAB_TAGS[index])) {
            args.putString("SERVER_URL", AppConfig3.FEED_TAB_URL);
            args.putString("feed_tab_tag", getIntent().getStringExtra("tab_id"));
            args.putInt("feed_sub_tab_tag", getIntent().getIntExtra("tab_index", -1));
        } else if ("benefit_tab".equals(TAB_TAGS[index])) {
            args.putString("KEY_JUMP_PAGENAME", "pn_welfare");
        } else if ("usercenter_tab".equals(TAB_TAGS[index])) {
            args.putString("KEY_JUMP_PAGENAME", "pn_mine");
            args.putInt("pageType", 1);
        }
        return args;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * The bookshelf hears when its tab is chosen.
     */
    public void setActivityListener(BookShelfListeners.ActivityListener listener) {
        activityListener = listener;
    }

    /**
     * After a login the bookshelf reads its books again.
     */
    public void refreshOnLogin() {
        // instanceof is also false while the shelf fragment has not been made, so nothing is
        // refreshed then.
        Fragment shelf = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[0]);
        if (shelf instanceof BookShelfFragment) {
            ((BookShelfFragment) shelf).refreshBookShelf();
        }
    }

    /**
     * Puts the home screen in night mode (a dark mask over it) or back in day mode.
     */
    public void showNightMode(boolean night) {
        if (night) {
            getNightModeUtil().switchToNightMode();
        } else {
            getNightModeUtil().switchToDayMode();
        }
    }
}

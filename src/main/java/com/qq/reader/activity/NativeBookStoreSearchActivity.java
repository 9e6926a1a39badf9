/*
 * Runs the search screen from a shared state of currentTab, searchKey and one result fragment per
 * tab. Typing goes through a TextWatcher into loadSuggestions, whose asynchronous reply is posted
 * to mHandler and kept only if the field still holds the same word. search sets the field's text
 * with settingText raised so no suggestion request starts, removes every old result fragment, and
 * then calls showTab. showTab makes a tab's fragment lazily under its tag and toggles the
 * fragments' user-visible hints. Nothing is shown in the result area before the first search,
 * because showTab returns while searchKey is null.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.SearchAutoCompleteTask;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.search.AbsSearchTabView;
import com.qq.reader.module.bookstore.search.AbsSearchWords;
import com.qq.reader.module.bookstore.search.DropDownEditText;
import com.qq.reader.module.bookstore.search.NativePageFragmentForSearch;
import com.qq.reader.module.bookstore.search.NewSearchTabView;
import com.qq.reader.module.bookstore.search.SearchAdapter;
import com.qq.reader.module.bookstore.search.SearchData;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The search screen: a search field whose suggestions follow what is typed (the associate words of
 * the server), and the results of a searched word in four tabs (books, audio books,
 * comics, book lists), each a NativePageFragmentForSearch, with the filter bar over them. A
 * suggestion that names a role of a book opens the role's direct page. Extras: searchkey (a word
 * to search at once), KEY_ACTIONTAG (the tab to show first).
 */
public class NativeBookStoreSearchActivity extends ReaderBaseActivity {

    /**
     * Each tag is both the fragment's tag in the FragmentManager and the KEY_ACTIONTAG its page
     * loads with; the titles follow the same order.
     */
    private static final String[] TAB_TAGS = {"book", "listen", "comic", "booklist"};
    private static final int[] TAB_TITLES = {R.string.search_tab_book, R.string.search_tab_listen,
            R.string.search_tab_comic, R.string.search_tab_booklist};

    private DropDownEditText searchBar;
    private SearchAdapter suggestAdapter;
    private NewSearchTabView tabView;
    private LinearLayout tabStrip;
    /**
     * Null for a tab until that tab is shown after a search, and reset to null by every new
     * search.
     */
    private final NativePageFragmentForSearch[] fragments = new NativePageFragmentForSearch[TAB_TAGS.length];
    /**
     * Set from KEY_ACTIONTAG in onCreate and by showTab; each search opens on this tab.
     */
    private int currentTab = 0;
    /**
     * Trimmed and non-empty once set; null until the first search.
     */
    private String searchKey;
    /** set while the field's text is put in by the screen, not typed */
    private boolean settingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_book_store_search_layout);
        // Without extras an empty Bundle stands in, so the lookups below return null rather than
        // failing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            // The constant is on the left, so a missing extra (null) simply leaves tab 0.
            if (TAB_TAGS[i].equals(extras.getString("KEY_ACTIONTAG"))) {
                currentTab = i;
            }
            // After recreation the FragmentManager has restored the result fragments, and this
            // takes them back into the array by tag.
            fragments[i] = (NativePageFragmentForSearch) getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
        }
        initViews();
        String key = extras.getString("searchkey");
        // A searchkey extra runs the search at once, so the screen opens on its results.
        if (!TextUtils.isEmpty(key)) {
            search(key, "");
        }
    }

    private void initViews() {
        searchBar = (DropDownEditText) findViewById(R.id.searchBar);
        tabView = (NewSearchTabView) findViewById(R.id.search_tab_view);
        tabStrip = (LinearLayout) findViewById(R.id.search_result_tabs);
        findViewById(R.id.websearch_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                StatProxy.onClick(v);
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchBar.getText().toString(), "");
                StatProxy.onClick(v);
            }
        });
        findViewById(R.id.clearTextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptied text reaches afterTextChanged, whose loadSuggestions clears the
                // suggestion list.
                searchBar.setText("");
                StatProxy.onClick(v);
            }
        });
        suggestAdapter = new SearchAdapter(this);
        searchBar.setAdapter(suggestAdapter);
        searchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A SearchData whose extra info names a role opens that role's direct page; any
                // other word is searched as typed in the list.
                AbsSearchWords word = (AbsSearchWords) suggestAdapter.getItem(position);
                if (word instanceof SearchData && ((SearchData) word).mExtInfo != null
                        && !TextUtils.isEmpty(((SearchData) word).mExtInfo.role)) {
                    openRoleDirectPage(word.getKeyWord());
                } else if (word != null) {
                    search(word.getKeyWord(), "");
                }
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that search puts into the field is not treated as typing, so it starts no
                // suggestion request.
                if (!settingText) {
                    loadSuggestions(s.toString().trim());
                }
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what an Enter key press sends, so Enter searches as well as the
                // keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search(searchBar.getText().toString(), "");
                    return true;
                }
                return false;
            }
        });
        for (int i = 0; i < TAB_TAGS.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TAB_TITLES[i]);
            // setPadding takes pixels, so the padding does not scale with screen density.
            tab.setPadding(24, 12, 24, 12);
            tab.setTextColor(getResources().getColorStateList(R.color.search_tab_item_text_selector));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                    StatProxy.onClick(v);
                }
            });
            // Width 0 with weight 1 gives the four tabs equal shares of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        tabView.setTabActionListener(new AbsSearchTabView.TabActionListener() {
            @Override
            public void onTabClick(int index, int state) {
            }

            // When the filter bar's parameters change, only the shown tab's fragment is filtered
            // again, with the bar's current tab info.
            @Override
            public void onParasChanged(String paras) {
                NativePageFragmentForSearch shown = fragments[currentTab];
                if (shown != null) {
                    shown.filtrateData(paras, tabView.getTabInfo());
                }
            }
        });
    }

    /**
     * The suggestions for what is typed: the typed word itself first, then the server's.
     */
    private void loadSuggestions(final String key) {
        // An empty (or all-space) word clears the list and sends no request.
        if (TextUtils.isEmpty(key)) {
            suggestAdapter.clearWords();
            suggestAdapter.notifyDataSetChanged();
            return;
        }
        SearchAutoCompleteTask task = new SearchAutoCompleteTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long time) {
                final ArrayList<AbsSearchWords> words = new ArrayList<AbsSearchWords>();
                // The typed word is always the first entry, so it stays selectable even when the
                // server sends nothing.
                words.add(new SearchData(key, 0));
                try {
                    // A reply without a "words" array yields only the typed word; a parse failure
                    // keeps the entries read before it.
                    JSONArray list = new JSONObject(str).optJSONArray("words");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        words.add(new SearchData("", 0).parseJson(list.optJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A late reply is dropped: typing "ab" then "abc" makes the reply for "ab"
                        // arrive when the field holds "abc", so the list is not changed.
                        if (key.equals(searchBar.getText().toString().trim())) {
                            suggestAdapter.setKeyword(key);
                            suggestAdapter.setWords(words);
                            suggestAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
            }
        }, Uri.encode(key));
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * The result pages take their arguments as a map with the Bundle under "key_data".
     */
    private HashMap<String, Object> pageArgs(Bundle args) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_data", args);
        return map;
    }

    private void openRoleDirectPage(String key) {
        Bundle args = new Bundle();
        // The page gets the encoded word to search and the raw word for its title.
        args.putString("searchkey", Uri.encode(key));
        args.putString("LOCAL_STORE_IN_TITLE", key);
        args.putString("KEY_JUMP_PAGENAME", "searchroledirect");
        startActivity(new Intent(this, NativeBookStoreTwoLevelActivity.class).putExtras(args));
    }

    /**
     * Searches the word in every tab, the shown one first; an empty word is refused.
     */
    public void search(String keyword, String esInfo) {
        // A null or all-space word ends up empty here and only shows the toast.
        String key = keyword == null ? "" : keyword.trim();
        if (key.length() == 0) {
            CustomToast.makeToast(this, R.string.search_key_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        searchKey = key;
        settingText = true;
        searchBar.setText(key);
        // Puts the cursor after the last character of the word.
        searchBar.setSelection(key.length());
        settingText = false;
        searchBar.dismissDropDown();
        // Every old result fragment is removed so each tab loads again for the new word; commitNow
        // completes the removal before showTab adds a fragment under the same tag.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                ft.remove(fragments[i]);
                fragments[i] = null;
            }
        }
        ft.commitNowAllowingStateLoss();
        tabStrip.setVisibility(View.VISIBLE);
        // Opens on the tab shown last, or on the one from KEY_ACTIONTAG before any search.
        showTab(currentTab);
    }

    /**
     * Shows a tab's results, making its fragment (which loads once it is seen) the first time.
     */
    private void showTab(int index) {
        // Before any search there is nothing to show, and a tap on a tab does nothing.
        if (searchKey == null) {
            return;
        }
        currentTab = index;
        // The strip's children were added in TAB_TAGS order, so child i is tab i.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == index);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && i != index) {
                ft.hide(fragments[i]);
                fragments[i].setUserVisibleHint(false);
            }
        }
        NativePageFragmentForSearch fragment = fragments[index];
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putString("KEY_JUMP_PAGENAME", "search");
            args.putString("KEY_ACTIONTAG", TAB_TAGS[index]);
            // The word is URL-encoded, as in the other page arguments.
            args.putString("searchkey", Uri.encode(searchKey));
            fragment = new NativePageFragmentForSearch();
            fragment.setHashArguments(pageArgs(args));
            fragment.setCurPageIndex(index);
            fragments[index] = fragment;
            ft.add(R.id.search_result_content, fragment, TAB_TAGS[index]);
        } else {
            ft.show(fragment);
        }
        // Committed now, so the fragment is attached before its visible hint is set and its filter
        // info is read.
        ft.commitNowAllowingStateLoss();
        fragment.setUserVisibleHint(true);
        // The filter bar follows the shown tab: it is shown with the fragment's SearchTabInfo when
        // there is one and hidden when that is null.
        if (fragment.getSearchTabInfo() != null) {
            showSearchTab(fragment.getSearchTabInfo());
        } else {
            hideSearchTab();
        }
    }

    /**
     * Null before the first search, and also for a tab whose fragment has not been made.
     */
    public Fragment getCurrentFragment() {
        return fragments[currentTab];
    }

    /**
     * Shows the filter bar with the tabs of the results shown.
     */
    public void showSearchTab(SearchTabInfo info) {
        // The info is set again only when it is a different object.
        if (tabView.getTabInfo() != info) {
            tabView.setTabInfo(info);
        }
        tabView.setVisibility(View.VISIBLE);
    }

    public void hideSearchTab() {
        tabView.setVisibility(View.GONE);
    }
}

/*
 * Turns the fragment's hash arguments into the page's argument bundle. Each time the held page's
 * data arrives, it fills the left ListView with the titles of the RankPage's rank items and
 * selects one. Selecting a rank copies the held page's arguments, points them at the stack tab
 * page with that rank's key as the action id, and replaces the right pane with a new child
 * fragment built from them. mSelected outlives each notifyData call, so a refresh keeps the chosen
 * rank.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.item.RankItem;
import com.qq.reader.module.bookstore.qnative.page.impl.RankPage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One channel tab of the book store: the channel's ranks down the left (the first, all
 * categories, before the ranks), and the chosen one's page on the right, in a
 * NativePageFragmentForStackChild.
 */
public class NativePageFragmentForLeftTab extends NativeCommonFragment {

    /** the page name of the right side's page (StackTabPage) */
    public static final String PAGE_NAME_STACK_TAB = "pn_stack_tab";

    private ListView mLeftList;
    /**
     * -1 means nothing is chosen yet, and notifyData then selects position 0.
     */
    private int mSelected = -1;
    /**
     * Mirrors the held page's rank items; positions in the list view index into this list.
     */
    private final List<RankItem> mItems = new ArrayList<RankItem>();

    @Override
    protected int getLayoutResId() {
        return R.layout.native_page_left_tab_layout;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    /**
     * The tab's arguments come as its hash arguments; they name the rank page.
     */
    @Override
    protected boolean initEnterData(Bundle bundle) {
        HashMap<String, Object> args = getHashArguments();
        // Converts only when no bundle is there yet and no page is held locally, so a second call
        // leaves the existing bundle alone.
        if (args != null && args.get("key_data") == null && args.get("LOCAL_STORE_HOLD_PAGE") == null) {
            Bundle pageArgs = new Bundle();
            for (Map.Entry<String, Object> e : args.entrySet()) {
                // Booleans keep their type. Any other non-null value becomes its string form, so
                // the Integer 3 becomes "3", and null values are dropped.
                if (e.getValue() instanceof Boolean) {
                    pageArgs.putBoolean(e.getKey(), (Boolean) e.getValue());
                } else if (e.getValue() != null) {
                    pageArgs.putString(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            // The bundle goes under key_data in the same map before the parent's initEnterData
            // runs.
            args.put("key_data", pageArgs);
        }
        return super.initEnterData(bundle);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mLeftList = (ListView) rootView.findViewById(R.id.left_tab_list);
        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
                StatProxy.onClick(view);
            }
        });
    }

    @Override
    public void notifyData() {
        super.notifyData();
        // Only a RankPage has rank items, and the adapter needs an activity. The parent's
        // notifyData still runs in either case.
        if (!(mHoldPage instanceof RankPage) || getActivity() == null) {
            return;
        }
        mItems.clear();
        mItems.addAll(((RankPage) mHoldPage).getRankItems());
        List<String> titles = new ArrayList<String>();
        for (RankItem item : mItems) {
            titles.add(item.getTitle());
        }
        mLeftList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.left_tab_item, R.id.left_tab_title, titles));
        // Keeps the earlier choice when it still fits the new list; with 3 ranks and mSelected at
        // 5, it falls back to 0. An empty list selects nothing, because select rejects position 0
        // when the list is empty.
        select(mSelected >= 0 && mSelected < mItems.size() ? mSelected : 0);
    }

    /**
     * Shows the page of the rank at position on the right.
     */
    private void select(int position) {
        // An out-of-range position does nothing, and so does a call while the fragment is not
        // added to its activity, so the child pane is not swapped then.
        if (position < 0 || position >= mItems.size() || !isAdded()) {
            return;
        }
        mSelected = position;
        mLeftList.setItemChecked(position, true);
        // A copy, so the keys set below do not change the held page's own arguments.
        Bundle pageArgs = new Bundle(mHoldPage.getArguments());
        pageArgs.putString("KEY_JUMP_PAGENAME", PAGE_NAME_STACK_TAB);
        pageArgs.putString("KEY_ACTIONID", mItems.get(position).getKey());
        // The category URL key takes the rank URL's value, so the child sees the rank URL under
        // the category key.
        pageArgs.putString("URL_BUILD_PERE_CATEGORY", pageArgs.getString("URL_BUILD_PERE_RANK"));
        HashMap<String, Object> childArgs = new HashMap<String, Object>();
        childArgs.put("key_data", pageArgs);
        NativePageFragmentForStackChild child = new NativePageFragmentForStackChild();
        child.setHashArguments(childArgs);
        // commitAllowingStateLoss lets a selection made after the state was saved still swap the
        // pane instead of throwing, but that change may be lost when the state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.left_tab_content, child).commitAllowingStateLoss();
    }

    public void showLoading() {
        showBasicLoadingView();
    }

    public void hideLoading() {
        hideLoadingPage();
    }
}

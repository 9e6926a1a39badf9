/*
 * Lays out a row of three equal slots, each a LinearLayout wrapping a TextView, and keeps state
 * for each slot in SparseArrays keyed by the slot index 0 to 2. Slots 0 and 1 take the tab click
 * listener and show their first group's title; slot 2 takes the filter click listener and a fixed
 * label. initPopupWindow builds a slot's pop-up from tabInfo the first time it is needed and keeps
 * it until setTabInfo swaps the info, dismissing and dropping the pop-ups and emptying the stored
 * choices. Looks, selection and request parameters come from the abstract hooks.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.widget.FilterTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar over search results: three slots, each opening a pop-up of filter groups
 * (FilterTabView) made from the tab info, with a confirm button. What a slot looks like and what a
 * tap on it does is the subclass's.
 */
public abstract class AbsSearchTabView extends LinearLayout {

    /**
     * Told of a tap on a slot (state 0: no pop-up, 1: showing, 2: hidden) and of the request
     * parameters that a confirmed choice makes.
     */
    public interface TabActionListener {
        void onTabClick(int index, int state);

        void onParasChanged(String paras);
    }

    public interface DataSelectedListener {
        void onDataSelected(List<SearchTabInfo.SearchTabItem> items, int infoType);
    }

    /**
     * Index i holds slot i's container and its label; the constructor fills all three.
     */
    protected View[] tabViews = new View[3];
    protected TextView[] tabTextViews = new TextView[3];
    protected SparseArray<PopupWindow> popupWindows = new SparseArray<PopupWindow>();
    protected SparseArray<List<FilterTabView>> filterViews = new SparseArray<List<FilterTabView>>();
    /**
     * One list per slot, made in the constructor and only cleared by this class, so get(i) for 0
     * to 2 is not null here.
     */
    protected SparseArray<List<SearchTabInfo.SearchTabItem>> selectedItems = new SparseArray<List<SearchTabInfo.SearchTabItem>>();
    protected SearchTabInfo tabInfo;
    protected TabActionListener tabActionListener;
    protected DataSelectedListener dataSelectedListener;

    public AbsSearchTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsSearchTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            LinearLayout slot = new LinearLayout(context);
            TextView text = new TextView(context);
            slot.addView(text);
            // Zero width with weight 1 splits the bar into three equal parts.
            addView(slot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabViews[i] = slot;
            tabTextViews[i] = text;
            selectedItems.put(i, new ArrayList<SearchTabInfo.SearchTabItem>());
        }
        // Runs inside the superclass constructor, before a subclass's own field initialisers, so
        // the listener getters it calls must not rely on those fields.
        initViews();
    }

    protected void initViews() {
        for (int i = 0; i < 3; i++) {
            // Slot 2 is the filter slot; the others open their own tab groups.
            tabViews[i].setOnClickListener(i == 2 ? getFilterClickListener(i) : getTabClickListener(i));
        }
        tabTextViews[2].setText(R.string.search_tab_filter);
    }

    /**
     * Takes new tab info: the pop-ups and choices of the last are dropped.
     */
    public void setTabInfo(SearchTabInfo info) {
        // Pop-ups are dismissed before clear drops them, so none stays on screen unreferenced;
        // each dismissal also runs its dismiss listener with the old index.
        for (int i = 0; i < popupWindows.size(); i++) {
            PopupWindow shown = popupWindows.valueAt(i);
            if (shown != null && shown.isShowing()) {
                shown.dismiss();
            }
        }
        tabInfo = info;
        popupWindows.clear();
        filterViews.clear();
        for (int i = 0; i < 3; i++) {
            selectedItems.get(i).clear();
            List<SearchTabInfo.Tab> tabs = info == null ? null : info.getTabs(i);
            // Slot 2 keeps its fixed label, and slots 0 and 1 keep their old text when the new
            // info has no groups for them, including a null info.
            if (i != 2 && tabs != null && tabs.size() > 0) {
                tabTextViews[i].setText(tabs.get(0).title);
            }
        }
        initSelectedState(0);
    }

    public void setTabActionListener(TabActionListener listener) {
        tabActionListener = listener;
    }

    public void setDataSelectedListener(DataSelectedListener listener) {
        dataSelectedListener = listener;
    }

    /**
     * Makes the pop-up of a slot the first time, from the groups of that slot.
     */
    protected void initPopupWindow(final int index) {
        // Built once per slot: a cached pop-up is reused, and nothing is built without tab info,
        // so togglePopupWindow then does nothing for that slot.
        if (popupWindows.get(index) != null || tabInfo == null) {
            return;
        }
        List<SearchTabInfo.Tab> tabs = tabInfo.getTabs(index);
        if (tabs.isEmpty()) {
            return;
        }
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        List<FilterTabView> views = new ArrayList<FilterTabView>();
        for (SearchTabInfo.Tab tab : tabs) {
            FilterTabView v = new FilterTabView(getContext(), tab);
            views.add(v);
            content.addView(v);
        }
        filterViews.put(index, views);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.RIGHT);
        // A subclass that returns null here gets only the confirm button.
        OnClickListener reset = getResetClickListener(index);
        if (reset != null) {
            Button b = new Button(getContext());
            b.setText(R.string.search_tab_reset);
            b.setOnClickListener(reset);
            buttons.addView(b);
        }
        Button confirm = new Button(getContext());
        confirm.setId(R.id.search_tab_confirm);
        confirm.setText(R.string.search_tab_confirm);
        confirm.setOnClickListener(getConfirmClickListener(index));
        buttons.addView(confirm);
        content.addView(buttons);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Both togglePopupWindow and setTabInfo close the pop-up through dismiss, so both reach
        // this reset of filter views and subclass state.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setFilterViewsState(index, false);
                onPopupDismiss(index);
            }
        });
        popupWindows.put(index, popup);
    }

    protected void togglePopupWindow(int index) {
        PopupWindow popup = popupWindows.get(index);
        if (popup == null) {
            return;
        }
        // A second tap closes the open pop-up; opening marks the filters and label selected and
        // updates the except id before dropping the pop-up below the whole bar.
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            setFilterViewsState(index, true);
            tabTextViews[index].setSelected(true);
            updateExceptId(index);
            popup.showAsDropDown(this);
        }
    }

    public PopupWindow getPopupWindow(int index) {
        return popupWindows.get(index);
    }

    protected int getInfoType() {
        return tabInfo == null ? 0 : tabInfo.type;
    }

    /**
     * The confirmed choices of all slots.
     */
    public List<SearchTabInfo.SearchTabItem> getSelectedData() {
        List<SearchTabInfo.SearchTabItem> all = new ArrayList<SearchTabInfo.SearchTabItem>();
        // SparseArray keeps keys sorted, so lists join in slot order: slot 0 with one item and
        // slot 2 with two give three items, slot 0's first.
        for (int i = 0; i < selectedItems.size(); i++) {
            all.addAll(selectedItems.valueAt(i));
        }
        return all;
    }

    /**
     * Sets state 0 on every item of every group in the current info, whether or not its pop-up was
     * built.
     */
    protected void resetItemStates() {
        if (tabInfo != null) {
            for (SearchTabInfo.Tab tab : tabInfo.tabs) {
                for (SearchTabInfo.SearchTabItem item : tab.items) {
                    item.state = 0;
                }
            }
        }
    }

    protected abstract Integer getExceptId();

    protected abstract int getDefaultTextColor(int index);

    protected abstract OnClickListener getTabClickListener(int index);

    /**
     * Returning null leaves the reset button out of the pop-up.
     */
    protected abstract OnClickListener getResetClickListener(int index);

    /**
     * Called with true just before a pop-up shows and with false from its dismiss listener.
     */
    protected abstract void setFilterViewsState(int index, boolean open);

    protected abstract OnClickListener getFilterClickListener(int index);

    /**
     * Its listener goes on each pop-up's confirm button.
     */
    public abstract OnClickListener getConfirmClickListener(int index);

    protected abstract void refreshTabState(int index);

    public abstract String buildSearchParas(List<SearchTabInfo.SearchTabItem> items);

    /**
     * Called each time a pop-up is about to show.
     */
    protected abstract void updateExceptId(int index);

    /**
     * Runs after setFilterViewsState(index, false) whenever that slot's pop-up closes.
     */
    public abstract void onPopupDismiss(int index);

    /**
     * This class calls it only from setTabInfo, with 0, after the stored choices are cleared.
     */
    protected abstract void initSelectedState(int index);

    protected abstract void setSelectedItem(int index);

    protected abstract void setFilterSelectedStyle();
}

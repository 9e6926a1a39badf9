package com.qq.reader.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.search.SearchTabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of filter choices in a pop-up of the search tab bar: its title and a row of items that
 * a tap selects (one at a time unless the group takes several). The selection shown can be backed
 * up when the pop-up opens, restored when it closes unconfirmed, and confirmed.
 */
public class FilterTabView extends LinearLayout {

    private final SearchTabInfo.Tab tab;
    private final List<TextView> itemViews = new ArrayList<TextView>();
    private List<SearchTabInfo.SearchTabItem> selected = new ArrayList<SearchTabInfo.SearchTabItem>();
    private List<SearchTabInfo.SearchTabItem> backup = new ArrayList<SearchTabInfo.SearchTabItem>();

    public FilterTabView(Context context, SearchTabInfo.Tab tab) {
        super(context);
        this.tab = tab;
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(tab.title);
        addView(title);
        LinearLayout row = new LinearLayout(context);
        addView(row);
        for (final SearchTabInfo.SearchTabItem item : tab.items) {
            TextView v = new TextView(context);
            v.setText(item.name);
            v.setPadding(16, 8, 16, 8);
            v.setTextColor(context.getResources().getColorStateList(R.color.search_tab_item_text_selector));
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selected.contains(item)) {
                        selected.remove(item);
                    } else {
                        if (!FilterTabView.this.tab.multi) {
                            selected.clear();
                        }
                        selected.add(item);
                    }
                    refresh();
                }
            });
            itemViews.add(v);
            row.addView(v);
        }
    }

    private void refresh() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(selected.contains(tab.items.get(i)));
        }
    }

    public void backupSelection() {
        backup = new ArrayList<SearchTabInfo.SearchTabItem>(selected);
    }

    public void restoreSelection() {
        selected = new ArrayList<SearchTabInfo.SearchTabItem>(backup);
        refresh();
    }

    public void confirmSelection() {
        backupSelection();
    }

    public List<SearchTabInfo.SearchTabItem> getSelectedItems() {
        return new ArrayList<SearchTabInfo.SearchTabItem>(selected);
    }
}

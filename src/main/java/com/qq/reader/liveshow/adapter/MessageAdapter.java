/*
 * Backs a chat ListView with a list of view items and turns the list's scroll position into hold
 * and show signals for the caller. Each item builds its own row view. The list methods change only
 * the data, so the caller must call notifyDataSetChanged to redraw.
 */
package com.qq.reader.liveshow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qq.reader.liveshow.common.ListCallback;
import com.qq.reader.liveshow.model.im.viewdata.ViewDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a chat list. It watches the list: once the user scrolls up from the end, new
 * messages are held (ListCallback.onHoldMessages); back at the end, they show (onShowMessages).
 */
public class MessageAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ViewDataItem> items = new ArrayList<>();

    public MessageAdapter(Activity activity, ListView listView, final ListCallback callback) {
        this.activity = activity;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts true, so the first signal can only be onHoldMessages, sent when the user
            // first leaves the end.
            private boolean atEnd = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // First visible 10 with 5 visible and 15 in all gives 15 >= 15, which is the end;
                // with 20 in all it is not. An empty list counts as at the end.
                boolean end = firstVisibleItem + visibleItemCount >= totalItemCount;
                // Only a change fires a callback, so further scrolling within the same state does
                // not repeat it.
                if (end != atEnd) {
                    atEnd = end;
                    if (end) {
                        callback.onShowMessages();
                    } else {
                        callback.onHoldMessages();
                    }
                }
            }
        });
    }

    public void addItem(ViewDataItem item) {
        items.add(item);
    }

    public void addItems(List<? extends ViewDataItem> more) {
        items.addAll(more);
    }

    public void setItems(List<? extends ViewDataItem> all) {
        items.clear();
        items.addAll(all);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ViewDataItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when items are inserted before others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item decides whether to reuse convertView.
        return items.get(position).getView(convertView, parent);
    }
}

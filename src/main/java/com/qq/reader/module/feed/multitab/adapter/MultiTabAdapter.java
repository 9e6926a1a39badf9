/*
 * Shows a row of tab titles, one MultiTabTitleView per TabData, marking a title selected when its
 * position equals selectedIndex. A click on a title passes its position and that tab's book list
 * to the registered OnItemClickListener, then reports the click to StatProxy. Changing the
 * selection rebinds every row, so the selected flag moves to the new position.
 */
package com.qq.reader.module.feed.multitab.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.feed.card.FeedMultiTabBaseCard;
import com.qq.reader.module.feed.card.view.MultiTabTitleView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

public class MultiTabAdapter<T> extends RecyclerView.Adapter {

    private Activity activity;
    private OnItemClickListener listener;
    private List<FeedMultiTabBaseCard<T>.TabData> items;
    /**
     * Position shown as selected; defaults to the first tab.
     */
    private int selectedIndex = 0;
    private Typeface typeface;


    public MultiTabAdapter(Activity activity, List<FeedMultiTabBaseCard<T>.TabData> items, Typeface typeface) {
        this.activity = activity;
        this.items = items;
        this.typeface = typeface;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A full rebind refreshes the selected state of both the old and the new title.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder type, so viewType is ignored.
        return createTitleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TitleViewHolder.
        bindTitle((TitleViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public TitleViewHolder createTitleViewHolder(ViewGroup parent, int type) {
        return new TitleViewHolder(new MultiTabTitleView(activity));
    }

    public void bindTitle(final TitleViewHolder titleVh, final int index) {
        if (index == selectedIndex) {
            titleVh.itemView.setSelected(true);
        } else {
            titleVh.itemView.setSelected(false);
        }

        if (items != null && items.size() > 0) {
            if (index < items.size()) {
                FeedMultiTabBaseCard<T>.TabData tabData = items.get(index);
                ((MultiTabTitleView) titleVh.itemView).setViewData(tabData);
                ((MultiTabTitleView) titleVh.itemView).setTextStyle(typeface);
                // Captured as final so the click handler reports the books of this bound position.
                final List<T> books = tabData.books;
                // A click handler is attached only if a listener is set when the row binds, so
                // call setListener before the rows bind, or rebind afterwards.
                if (listener != null) {
                    titleVh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, titleVh, index, books);
                            StatProxy.onClick(v);
                        }
                    });
                }
            }
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(MultiTabTitleView itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the clicked view, its holder, its position and that tab's items.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View v, RecyclerView.ViewHolder holder, int index, List<T> items);
    }

}

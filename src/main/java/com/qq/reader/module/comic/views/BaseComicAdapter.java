/*
 * RecyclerView adapter that leaves holder construction to subclasses through newItemHolder, always
 * with the stored context and layout id, ignoring viewType. It binds each position by passing the
 * item, its index and the listener to ComicViewHolder.bind. The item list may be null, which
 * counts as zero items; setItems only stores the list and does not notify observers.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qq.reader.module.comic.entity.item.ComicItem;
import com.qq.reader.module.comic.entity.item.ComicItemListener;

import java.util.List;

public abstract class BaseComicAdapter extends RecyclerView.Adapter {

    Context context;

    public List<? extends ComicItem> items;

    int layoutResId = 0;

    private ComicItemListener listener;

    public BaseComicAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public void setListener(ComicItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<? extends ComicItem> list) {
        this.items = list;
    }

    public abstract ComicViewHolder newItemHolder(Context context, int layoutResId);

    public ComicViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return newItemHolder(context, layoutResId);
    }

    public void bindItemHolder(ComicViewHolder holder, int position) {
        if (holder != null) {
            holder.bind(items.get(position), position, listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what newItemHolder creates.
        bindItemHolder((ComicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemHolder(viewGroup, type);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

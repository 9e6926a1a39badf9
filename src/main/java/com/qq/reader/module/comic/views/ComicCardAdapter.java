/*
 * Generic adapter for comic card lists. Subclasses supply newHolder, and every holder is created
 * with the context and layoutId given to the constructor. Each bind passes the item at that
 * position and the shared extra callback to CardViewHolder.bindData. Items and callback are
 * replaced through setters, and setItems does not notify the RecyclerView itself.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qq.reader.module.comic.entity.items.ComicEntity;
import com.qq.reader.module.comic.entity.items.IntCallback;

import java.util.List;

/**
 * 漫画卡片列表使用的 adapter
 */
public abstract class ComicCardAdapter extends RecyclerView.Adapter{
    public List<? extends ComicEntity> items;
    int layoutId = 0;
    Context context;
    private IntCallback extra;

    public ComicCardAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setExtra(IntCallback extra) {
        this.extra = extra;
    }

    public void setItems(List<? extends ComicEntity> items) {
        this.items = items;
    }

    public abstract CardViewHolder newHolder(Context context, int layoutId);

    public CardViewHolder createHolder(ViewGroup viewGroup, int type) {
        return newHolder(context, layoutId);
    }

    public void bindHolder(CardViewHolder holder, int position) {
        if(null != holder) {
            // items is not null-checked here. This is fine because onBind only runs for positions
            // below getItemCount, which returns 0 when items is null.
            holder.bindData(items.get(position), position, extra);
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((CardViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
}

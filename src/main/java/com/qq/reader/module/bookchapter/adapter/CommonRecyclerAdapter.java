/*
 * Generic RecyclerView adapter base that keeps its items in a synchronized list, inflates every
 * row from one layout resource and sends row taps to an optional listener. onCreateViewHolder
 * builds a CommonViewHolder and attaches the click handlers once per holder. onBindViewHolder
 * records the position on the holder and hands the item to the subclass's bindItem. The handlers
 * read the holder's adapter position at tap time, so they follow inserts and removals. Both
 * mutators change the list and then report a full data-set change.
 */
package com.qq.reader.module.bookchapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.qq.reader.module.bookchapter.adapter.animation.ChapterItemAnimator;
import com.qq.reader.module.bookchapter.adapter.animation.DefaultChapterItemAnimator;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items = Collections.synchronizedList(new ArrayList<T>());
    protected Context context;
    protected LayoutInflater inflater;
    protected int layoutResId;
    private ItemEventListener itemListener;
    private int selectedPosition = -1;
    private boolean animationsEnabled = true;
    private Interpolator interpolator = new LinearInterpolator();
    private int animationDuration = 300;
    private ChapterItemAnimator itemAnimator = new DefaultChapterItemAnimator();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder comes from inflateViewHolder; a subclass creating
        // another holder type would throw ClassCastException here.
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CommonRecyclerAdapter(Context context, int resId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        layoutResId = resId;
    }

    public CommonViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        final CommonViewHolder holder = CommonViewHolder.obtain(context, null, parent, layoutResId, -1);
        // Handlers are attached at creation rather than in bind, so a recycled holder keeps one
        // pair instead of gaining a new pair on each rebind.
        bindClickListeners(parent, holder, viewType);
        return holder;
    }

    protected int getItemPosition(final RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    /**
     * Returning false for a view type leaves its rows with no click or long-click handlers at all,
     * including the statistics call.
     */
    protected boolean isItemClickable(int viewType) {
        return true;
    }

    protected void bindClickListeners(final ViewGroup parent, final CommonViewHolder holder, int viewType) {
        if (!isItemClickable(viewType)) {
            return;
        }

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    final int position = getItemPosition(holder);
                    // NO_POSITION means the holder no longer maps to an item, so the tap is
                    // dropped instead of indexing the list with -1.
                    if (position != RecyclerView.NO_POSITION) {
                        itemListener.onItemClick(parent, v, items.get(position), position);
                    }
                }
                // Runs on every tap, even with no listener or no valid position.
                StatProxy.onClick(v);
            }
        });

        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    final int position = getItemPosition(holder);
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                    return itemListener.onItemLongClick(parent, v, items.get(position), position);
                }
                return false;
            }
        });
    }

    public void bindViewHolder(CommonViewHolder holder, int position) {
        holder.setPosition(position);
        T item = items.get(position);
        bindItem(holder, item, position);
    }

    public abstract void bindItem(CommonViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(int position, List<T> list) {
        // Position must lie in 0..size; with 5 items, position 5 appends and 6 throws
        // IndexOutOfBoundsException.
        items.addAll(position, list);
        notifyDataSetChanged();
    }

    public void removeItems(List<T> list) {
        // Removes every element equal to any entry of list, duplicates included.
        items.removeAll(list);
        notifyDataSetChanged();
    }
}

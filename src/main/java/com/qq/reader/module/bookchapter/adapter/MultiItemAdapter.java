/*
 * Lets each adapter position use its own layout. A supplied MultiItemTypeSupport maps a position
 * and its item to a view type, then maps that view type to a layout id. The adapter inflates that
 * layout into a fresh holder and binds the click listeners to it.
 */
package com.qq.reader.module.bookchapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 *
 * Support multiple ViewHolder
 */
public abstract class MultiItemAdapter<T> extends CommonRecyclerAdapter<T> {
    protected MultiItemTypeSupport<T> multiItemSupport;
    public MultiItemAdapter(Context context,
            MultiItemTypeSupport<T> multiItemSupport) {
        // The base layout id is -1 because the real layout is chosen per view type in
        // inflateViewHolder.
        super(context, -1);
        this.multiItemSupport = multiItemSupport;
        if (multiItemSupport == null)
            throw new IllegalArgumentException(
                    "the mMultiItemTypeSupport can not be null.");
    }
    @Override
    public int getItemViewType(int position) {
        if (multiItemSupport != null)
            return multiItemSupport.getItemViewType(position, items.get(position));
        return super.getItemViewType(position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
    @Override
    public CommonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        if (multiItemSupport == null) {
            holder = super.inflateViewHolder(parent, viewType);
        } else {
            int layoutId = multiItemSupport.getLayoutId(viewType);
            // Passing a null convertView always inflates a new view. The position is -1 because
            // the holder is not yet bound to any row.
            holder = CommonViewHolder.obtain(context, null, parent, layoutId, -1);
            // Listeners are attached once, when the holder is created, rather than on each bind.
            bindClickListeners(parent, holder, viewType);
        }
        return holder;
    }
}

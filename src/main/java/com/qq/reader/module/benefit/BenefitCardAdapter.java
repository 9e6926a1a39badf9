/*
 * Keeps a private copy of a list of items and binds each one to an abstract CardViewHolder by
 * position. onBindViewHolder casts the holder and hands off to bindItem, which gives the holder
 * its item, its index and whether it is the last one. bindItem also stores the position in a view
 * tag and makes the adapter the view's click listener. onClick reads that tag back, forwards the
 * view and position to the registered OnItemClickListener if there is one, and then reports the
 * click to StatProxy.
 */
package com.qq.reader.module.benefit;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class BenefitCardAdapter<T extends BenefitCardAdapter.Item> extends RecyclerView.Adapter implements View.OnClickListener {

    public static class Item {
    }

    public static abstract class CardViewHolder<T extends Item> extends RecyclerView.ViewHolder {

        public CardViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindData(T item, int cardIndex, boolean isLastCard);
        
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<T> items = new ArrayList<>();
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CardViewHolder) holder, position);
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list have
     * no effect here; a null argument makes addAll throw.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(CardViewHolder holder, int position) {
        // isLastCard is true only for the final index; with 3 items, only position 2 gets true.
        holder.bindData(items.get(position), position, position == getItemCount() - 1);
        holder.itemView.setTag(R.string.view_hoder_pos_tag, position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onClick(View view) {
        // If the tag is missing or is not an Integer, the cast or unboxing throws, the exception
        // is caught, and the click is reported as position 0.
        int position = 0;
        try {
            position = (Integer)view.getTag(R.string.view_hoder_pos_tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onItemClick(view, position);
        }
        StatProxy.onClick(view);
    }
}

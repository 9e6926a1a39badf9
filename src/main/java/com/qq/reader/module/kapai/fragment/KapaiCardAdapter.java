/*
 * Supplies card cells to a RecyclerView. setItems copies the cards and builds a comma-joined
 * string of their card ids. createItemViewHolder inflates the large card layout and gives each
 * holder the current listener. bindItem passes the card, its position and the id string to the
 * holder. The listener must be set before holders are created, because each holder gets its copy
 * only at creation.
 */
package com.qq.reader.module.kapai.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.module.kapai.bean.KapaiItem;

import java.util.ArrayList;
import java.util.List;

public class KapaiCardAdapter extends RecyclerView.Adapter {
    private KapaiItemListener listener;
    private List<KapaiItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindItem((KapaiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Holds the card ids of the current list, joined with commas. setItems rebuilds it, every
     * bound holder receives it, and clearItems leaves it unchanged.
     */
    private StringBuilder idsText;
    /**
     * 设置卡牌内容
     * @param list 卡牌内容
     */
    public void setItems(List<KapaiItem> list) {
        if (items != null && items.size() > 0) {
            items.clear();
        }
        // The cards are copied into the adapter's own list, so later changes to the caller's list
        // do not reach it. list must not be null, and nothing here notifies the RecyclerView of
        // the change.
        items.addAll(list);
        idsText = new StringBuilder();
        // For example, ids 11, 12 and 13 give "11,12,13", and an empty list gives an empty string.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                KapaiItem kapaiItem = list.get(i);
                if (i == 0) {
                    idsText.append(kapaiItem.getCardId());
                } else {
                    idsText.append(",")
                            .append(kapaiItem.getCardId());
                }
            }
        }
    }

    public void clearItems() {
        items.clear();
    }

    public KapaiViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kapai_item_large_layout, parent, false);
        KapaiViewHolder holder = new KapaiViewHolder(view);
        holder.setListener(listener);
        return holder;
    }

    public void bindItem(KapaiViewHolder holder, int position) {
        holder.bind(items.get(position), position, idsText.toString());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemListener(KapaiItemListener listener) {
        this.listener = listener;
    }

    public interface KapaiItemListener {
        void onItemExposed(int position);

        void onItemClick(int position);
    }
}

/*
 * Base holder for horizontal comic card rows. The parent view it receives becomes the RecyclerView
 * item view. Its bindData only applies padding based on position, so subclasses override bindData,
 * call super first, and then fill the view.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.comic.entity.items.ComicEntity;
import com.qq.reader.module.comic.entity.items.IntCallback;

public abstract class CardViewHolder extends RecyclerView.ViewHolder{
    protected Context context;
    protected ViewGroup parent;
    //构造
    public CardViewHolder(Context context, ViewGroup parent) {
        super(parent);
        this.context = context;
        this.parent = parent;
    }
    //绑定数据
    public void bindData(ComicEntity entity, int position, IntCallback callback) {
        applyPadding(position);
    }

    /**
     * The first position gets 16dp on the left so the row starts inset. Every other position gets
     * 4dp on each side, so two neighbouring cards sit 8dp apart.
     */
    public void applyPadding(int position) {
        if (null == parent) return;
        if (position == 0) {
            //第一条
            parent.setPadding(DisplayUtils.dp2px(16.0F), 0, DisplayUtils.dp2px(4.0F), 0);
        } else {
            parent.setPadding(DisplayUtils.dp2px(4.0F), 0, DisplayUtils.dp2px(4.0F), 0);
        }
        parent.setClipChildren(false);
        parent.setClipToPadding(false);
    }
}

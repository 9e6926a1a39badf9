/*
 * Wraps one inflated row view and caches its child views by id. The holder stores itself as the
 * row's tag, so that obtain can hand back the same holder when given a recycled view.
 */
package com.qq.reader.module.bookchapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewHolder基类
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View itemView;
    private int position;
    private SparseArray<View> views;
    private int layoutId;
    public CommonViewHolder(Context context, View itemView, ViewGroup parent,
            int position) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        this.views = new SparseArray<>();
        // obtain's recycled-view branch reads this tag back, so every view passed to obtain as
        // convertView must have been created by this constructor.
        this.itemView.setTag(this);
    }
    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent,
            int layoutId, int position) {
        CommonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new CommonViewHolder(context, convertView, parent, position);
            // The layout id is recorded only when a fresh view is inflated; a recycled holder
            // keeps the id it was built with.
            holder.layoutId = layoutId;
        } else {
            // The cast requires the tag to be a CommonViewHolder; a view inflated elsewhere causes
            // a ClassCastException here.
            holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }
    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This cast is unchecked, so a wrong T fails only where the caller assigns the result.
        return (T) view;
    }
    /**
     * 获取Item根控件
     */
    public View getItemView() {
        return itemView;
    }
    
    
    public void setPosition(int position) {
        this.position = position;
    }
    public int getLayoutId() {
        return layoutId;
    }
}

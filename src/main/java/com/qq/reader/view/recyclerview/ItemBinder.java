package com.qq.reader.view.recyclerview;

import android.view.View;

/**
 * onViewCreated runs once per inflated view, with parentWidth possibly 0. onBindItem runs on every
 * bind.
 */
public interface ItemBinder<T> {
    void onViewCreated(View itemView, int parentWidth);
    void onBindItem(BaseViewHolder itemHolder, T data, int position);
}

package com.qq.reader.view.recyclerview;

import android.view.View;

/**
 * onViewCreated runs once per inflated view, with parentWidth possibly 0. onBindView runs on every
 * bind.
 */
public interface ItemBinder<T> {
    void onViewCreated(View itemView, int parentWidth);
    void onBindView(BaseViewHolder itemHolder, T data, int position);
}

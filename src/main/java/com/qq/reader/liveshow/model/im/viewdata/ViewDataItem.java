package com.qq.reader.liveshow.model.im.viewdata;

import android.view.View;
import android.view.ViewGroup;

/** An item of the chat list: it makes (or refills) its own row. */
public interface ViewDataItem {
    View getView(View convertView, ViewGroup parent);
}

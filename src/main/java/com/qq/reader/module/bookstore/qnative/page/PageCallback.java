/*
 * Single-method callback that hands a BaseFragment and its NativePageData to the implementer.
 */
package com.qq.reader.module.bookstore.qnative.page;

import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

public interface PageCallback {
    void onDataReady(BaseFragment activity, NativePageData data);
}

/*
 * Marks the base native page fragment as able to load more pages when pulled up.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * 支持动态加载
 *
 */
public class NativePageFragmentForCanLoadMore extends NativePageFragmentforOther {
    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

}

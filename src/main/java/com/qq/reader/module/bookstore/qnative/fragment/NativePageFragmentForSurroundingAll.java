package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * All that is made around a book, in one list that a pull loads again.
 */
public class NativePageFragmentForSurroundingAll extends NativePageFragmentforOther {

    @Override
    protected void configEmptyView() {
        if (emptyView != null) {
            emptyView.setTitleText(getString(com.qq.reader.R.string.store_surrounding_empty));
        }
    }
}

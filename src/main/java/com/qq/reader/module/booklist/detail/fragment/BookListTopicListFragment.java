/*
 * A native page fragment whose one change from its parent is that pull-to-load-more is always
 * enabled.
 */
package com.qq.reader.module.booklist.detail.fragment;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

public class BookListTopicListFragment extends NativePageFragmentforOther {
  @Override
  protected Boolean configCanPullLoadMore() {
    return true;
  }
}

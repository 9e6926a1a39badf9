/*
 * A callback contract that lets a child fragment ask its container to change the title for a
 * position, and that supplies a list scroll listener.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import android.support.v4.app.Fragment;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

public interface FeedTabObserver {

  public void changeContainerTitle(Fragment parent, int position, boolean changeTitle);

  public AbsTabContainerFragment.ListScrollListener getScrollListener(BaseFragment fragment);
}

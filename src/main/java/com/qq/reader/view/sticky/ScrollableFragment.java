package com.qq.reader.view.sticky;

/**
 * A tab's fragment under a sticky header: the header asks it whether its list can scroll on, and
 * tells it when it is shown, pulled to refresh, or flung past the header.
 */
public interface ScrollableFragment {

    boolean canScrollVertically(int direction);

    void onFlingOver(int velocity, long duration);

    /** pulled to refresh: load the first page again */
    void onFragmentUpdate();

    /** its tab was chosen */
    void onFragmentSelected();
}

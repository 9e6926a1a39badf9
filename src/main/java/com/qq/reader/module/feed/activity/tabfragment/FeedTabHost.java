/*
 * Contract for a host of feed tabs: status bar immersion, top bar offset, scroll position, a
 * creation observer, tab clicks, login state and gene changes.
 */
package com.qq.reader.module.feed.activity.tabfragment;

public interface FeedTabHost {

    boolean needImmersive();//需要浸入状态栏吗

    void configTopBarOffset(int alpha);

    int getCurrentScrollY();

    void setCreateObserver(FeedTabObserver observer);

    void onFeedTabClick(String id);

    void onLogin();

    void onLogout();

    void onUserProfileBack(String startFromFrom);

    void onGeneChanged();
}

/*
 * Delivers a loaded list and flags whether it belongs to the target tab.
 */
package com.qq.reader.module.feed.multitab.callback;

import java.util.List;

public interface MultiTabCallback<T> {

    public void onDataLoaded(List<T> t, boolean isTargetTab);

}

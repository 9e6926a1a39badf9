/*
 * An observer that can also take a feed item to update its data from.
 */
package com.qq.reader.module.feed.data.impl;

import com.qq.reader.module.feed.model.FeedItem;

public interface FeedDataUpdater extends
    FeedDataObserver {

  public void updateData(FeedItem item);
}

/*
 * Callback shared by all fetches of one H5 batch through the counter and notified arrays. Each
 * ready fodder decrements the remaining count. Once the count reaches threshold, the listener gets
 * code 3, at most once per batch. With 5 URLs the threshold is 2, so the third callback notifies.
 */
package com.tencent.tads.cache;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.splash.SplashManager;

class H5CacheCounter implements FodderFetcher.FodderCallback {
  final H5CacheManager manager;
  final int[] counter;
  final int threshold;
  final boolean[] notified;
  
  H5CacheCounter(H5CacheManager manager, int[] counter, int threshold,
      boolean[] notified) {
    super();
    this.manager = manager;
    this.counter = counter;
    this.threshold = threshold;
    this.notified = notified;
  }

  @Override
  public void onFodderReady(String creativeId) {
    counter[0] --;
    SLog.d("TadH5Manager", "H5 cache rest: " + counter[0]);
    
    if (counter[0] <= threshold && !notified[0]) {
      SplashManager.OnOrderCacheUpdateListener listener = SplashManager.getOnOrderCacheUpdateListener();
      if (listener != null) {
        listener.onCacheUpdate(3);
        notified[0] = true;
      }
    }
  }
}

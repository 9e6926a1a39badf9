/*
 * Counts down finished image downloads of one batch and, when the shared remaining count reaches
 * the threshold, notifies the order-cache update listener once; all listeners of a batch share the
 * same one-element arrays.
 */
package com.tencent.tads.cache;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.splash.SplashManager;

class ImageCountListener implements FodderFetcher.FodderCallback
    {
        final ImageManager owner;
        final int[] remaining;
        final int threshold;
        final boolean[] notified;

        ImageCountListener(ImageManager owner, int[] remaining, int threshold, boolean[] notified) {
            this.owner = owner;
            this.remaining = remaining;
            this.threshold = threshold;
            this.notified = notified;
        }

        @Override
        public void onFodderReady(String filePath)
        {
            remaining[0]--;
            SLog.d("TadImageManager", "Image cache rest: " + remaining[0]);

            if( remaining[0] > threshold || notified[0] ) return;

            SplashManager.OnOrderCacheUpdateListener listener =
                    SplashManager.getOnOrderCacheUpdateListener();
            // With no registered listener the flag stays unset, so a later completion tries again.
            if( listener == null ) return;

            listener.onCacheUpdate(1);
            notified[0] = true;
        }
    }

/*
 * Reports through one-element arrays shared with the caller: splashType[0], hasFodder[0] and the
 * matching path on splashAd are set only when a file is found, and are left as they were
 * otherwise. The latch is counted down when the check ends, so a caller waiting on it knows these
 * results are final.
 */
package com.tencent.tads.manager;

import com.tencent.tads.cache.H5CacheManager;
import com.tencent.tads.cache.VideoManager;
import com.tencent.tads.data.ImageBean;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The fodder half of the MD5 validation: whether the order's video, H5 page or image is cached, and
 * as which splash type it then plays (1 video, 2 H5, 0 image).
 */
class FodderValidateTask implements Runnable {
    private final SplashAdManager manager;
    private final TadOrder order;
    private final String selectId;
    private final int[] splashType;
    private final boolean[] hasFodder;
    private final SplashAdLoader splashAd;
    private final boolean[] md5CheckRet;
    private final CountDownLatch latch;

    FodderValidateTask(SplashAdManager manager, TadOrder order, String selectId, int[] splashType, boolean[] hasFodder,
                       SplashAdLoader splashAd, boolean[] md5CheckRet, CountDownLatch latch) {
        this.manager = manager;
        this.order = order;
        this.selectId = selectId;
        this.splashType = splashType;
        this.hasFodder = hasFodder;
        this.splashAd = splashAd;
        this.md5CheckRet = md5CheckRet;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            // A video order uses its video and an H5 order its page. Any other order, including a
            // video or H5 order whose file is missing, falls back to the image.
            if (order.subType == 1 && isVideoCached(order.playVid)) {
                splashAd.videoPath = VideoManager.getInstance().getFilePath(order.playVid);
                splashType[0] = 1;
                hasFodder[0] = true;
            } else if (order.subType == 2 && H5CacheManager.getInstance().isCached(order.resourceUrl1)) {
                // The page is looked up by the MD5 of its URL, the same key CachedH5Task uses.
                splashAd.h5Url = H5CacheManager.getInstance().getFilePath(TadUtil.toMd5(order.resourceUrl1));
                splashType[0] = 2;
                hasFodder[0] = true;
            } else {
                ImageBean bean = manager.getImgPath(order, false);
                // The image counts only when the bean, its path and the file on disk all exist.
                if (bean != null && bean.filePath != null && new File(bean.filePath).exists()) {
                    splashAd.imageBean = bean;
                    splashType[0] = 0;
                    hasFodder[0] = true;
                }
            }
        } finally {
            latch.countDown();
        }
    }

    /**
     * A null path counts as not cached.
     */
    private static boolean isVideoCached(String vid) {
        String path = VideoManager.getInstance().getFilePath(vid);
        return path != null && new File(path).exists();
    }
}

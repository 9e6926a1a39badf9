package com.tencent.tads.manager;

import com.tencent.tads.data.ImageBean;
import com.tencent.tads.utility.SharpPUtils;

import java.io.File;

/**
 * The SharpP image of the shown order is marked as used and kept as a JPEG too where the config asks for it.
 */
class CachedSharpPImageTask implements Runnable {
    private final ImageBean bean;

    CachedSharpPImageTask(SplashAdManager manager, ImageBean bean, String selectId) {
        this.bean = bean;
    }

    @Override
    public void run() {
        new File(bean.filePath).setLastModified(System.currentTimeMillis());
        SharpPUtils.convertToJpegIfNeeded(bean.url, bean.filePath, null, bean.imageType);
    }
}

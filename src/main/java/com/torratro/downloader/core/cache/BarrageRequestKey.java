package com.torratro.downloader.core.cache;

import com.torratro.entity.ComicSectionPicInfo;

/**
 * The key of a picture's barrages in the barrage cache: the picture (cacheKey), and the order of the
 * request that asked for them (queueSeq, then subSeq), which decides what is evicted first.
 */
public class BarrageRequestKey {
    public final String cacheKey;
    public final long queueSeq;
    public final int subSeq;
    public ComicSectionPicInfo picInfo;

    public BarrageRequestKey(String cacheKey, long queueSeq, int subSeq) {
        this.cacheKey = cacheKey;
        this.queueSeq = queueSeq;
        this.subSeq = subSeq;
    }

    public void setPicInfo(ComicSectionPicInfo picInfo) {
        this.picInfo = picInfo;
    }
}

package com.torratro.widget.barrage.dispatch;

import com.torratro.entity.ComicSectionPicInfo;

/**
 * Told, on the main thread, how a picture's barrage request ended.
 */
public interface BarrageTaskListener {
    /** picInfo.barrageList holds the barrages come so far */
    void onLoadSuccess(ComicSectionPicInfo picInfo);

    void onLoadFailed(ComicSectionPicInfo picInfo, int errorCode, String message);

    /** the request was dropped from a full queue before it ran */
    void onTaskDropped(ComicSectionPicInfo picInfo, String reason);
}

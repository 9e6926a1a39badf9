package com.torratro.e.a.callback;

import com.torratro.entity.ChapterInfo;
import com.torratro.section.BarrageRequester;

/**
 * 拉取到章节数据回调
 */

public interface SectionCallback {

    /**
     * @param state          章节拉取结果的状态
     * @param section        章节信息
     * @param scrollPicIndex 滚动到图片的索引
     * @param sectionId      章节id
     */
    void onSectionLoaded(BarrageRequester.FetchState state, ChapterInfo section, int scrollPicIndex, String sectionId, boolean isForceRequest);
}

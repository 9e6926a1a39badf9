/*
 * Holds the comic id, section id, force-request flag, data service and fetch state that
 * chapter-detail loaders share, all set once by the constructor. Subclasses supply the parse step
 * from ComicParser and may override the no-op log hook.
 */
package com.torratro.e.a.section;

import com.torratro.core.BarrageDataService;
import com.torratro.section.BarrageRequester;
import com.torratro.section.fetch.ComicParser;

/**
 * 加载章节详情数据的基类
 */
public abstract class BaseSectionLoader implements ComicParser {
    private static final String TAG = BaseSectionLoader.class.getSimpleName();

    protected String comicId;
    protected String sectionId;
    protected BarrageDataService netClient;
    protected BarrageRequester.FetchState listener;

    public BaseSectionLoader(String comicId, String sectionId, boolean forceRequest, BarrageDataService netClient, BarrageRequester.FetchState listener) {
        this.comicId = comicId;
        this.sectionId = sectionId;
        this.forceRequest = forceRequest;
        this.netClient = netClient;
        this.listener = listener;
    }

    /**
     * Assigned in the constructor above, like the other fields.
     */
    protected boolean forceRequest;

    // 默认不输出日志
    protected void log(String msg) {
    }
}

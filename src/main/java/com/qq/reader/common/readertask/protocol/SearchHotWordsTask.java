/*
 * Fetches search hot words for a search context: the constructor resolves the parameter
 * collection, takes its hot-word address, appends a start offset read from saved prefs, then logs
 * the address. Success and final failure are each reported to RDM under the same event, after the
 * base reporting.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;

/**
 * 
 * 热词Task
 * 
 */
public class SearchHotWordsTask extends ReaderProtocolJSONTask {

    /**
     * 创建一个HotWords Task
     */
    public SearchHotWordsTask(ReaderTaskCallback c, ISearchParamCollection searchParamCollection) {
        super(c);
        // The argument is replaced by the resolved collection, so the address and the start value
        // both come from the same object.
        searchParamCollection = DisplayUtils.resolveSearchParamCollection(searchParamCollection);
        mUrl = searchParamCollection.getHotWordProtocolURL();
        // The hot-word address must already end with ? or &, since start= is appended with no
        // separator.
        mUrl += "start=" + AppConfig.AppConfigPrefs.getHotWordStart(searchParamCollection);
        Logger.e("SearchHotWordsTask", " mUrl : " + mUrl);
    }

    @Override
    protected void reportSuccessToRDM(boolean isCache) {
        super.reportSuccessToRDM(isCache);
        RDM.onUserAction("event_search_hotwords", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isCache, Exception e) {
        super.reportFinallyErrorToRDM(isCache, e);
        RDM.onUserAction("event_search_hotwords", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}

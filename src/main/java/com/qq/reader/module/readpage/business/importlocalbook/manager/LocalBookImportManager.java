/*
 * Keeps one shared holder for the latest local-book match result. checkBook schedules a network
 * check by MD5. Its success callback replaces the stored LocalBookMatchInfo, which parses the JSON
 * and signals the given handler. Callers read the result through getMatchInfo and drop it with
 * clearMatchInfo.
 */
package com.qq.reader.module.readpage.business.importlocalbook.manager;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.readpage.business.importlocalbook.model.LocalBookMatchInfo;
import com.qq.reader.module.readpage.business.importlocalbook.task.LocalBookCheckTask;
import com.tencent.util.WeakReferenceHandler;

public class LocalBookImportManager {

    private static LocalBookImportManager instance;
    private LocalBookMatchInfo matchInfo = null;


    public static synchronized LocalBookImportManager getInstance() {
        if (instance == null) {
            instance = new LocalBookImportManager();
        }
        return instance;
    }

    public LocalBookMatchInfo getMatchInfo() {
        return matchInfo;
    }

    public void checkBook(final String md5, final WeakReferenceHandler handler) {

        TaskScheduler.getInstance().addTask(new LocalBookCheckTask(md5, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long serv) {
                // A fresh object per response means fields from an earlier result never carry over
                // into the new one; an error callback leaves the previous value in place.
                matchInfo = new LocalBookMatchInfo();
                matchInfo.parseResponse(json, md5, handler);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {

            }
        }));

    }

    public void clearMatchInfo() {
        matchInfo = null;
    }

}

/*
 * Database task that splits a comma-separated id string and deletes the stored world news record
 * for each id through the shared WorldNewsDao, one call per id.
 */
package com.qq.reader.module.worldnews.controller;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;

class DeleteWorldNewsListTask extends ReaderDBTask {
    final WorldNewsCache controller;
    final String delStr;

    DeleteWorldNewsListTask(WorldNewsCache wnc, String parma) {
        super();
        controller = wnc;
        delStr = parma;
    }

    @Override
    public void run() {
        super.run();
        // String.split drops trailing empty entries, so "a,b," deletes two ids, while an inner
        // empty entry as in "a,,b" is still passed to delete.
        String as[] = delStr.split(",");
        for (String mid : as)
        {
            WorldNewsDao.getInstance().delete(mid);
        }

    }
}

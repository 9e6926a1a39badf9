/*
 * IO task that hands its whole list of world news models to WorldNewsDao.insertAll in a single
 * call when the scheduler runs it.
 */
package com.qq.reader.module.worldnews.controller;

import com.qq.reader.common.readertask.ordinal.ReaderIOTask;

import java.util.ArrayList;

class SaveWorldNewsListTask extends ReaderIOTask {
    final WorldNewsCache controller;
    final ArrayList worldNewsModelList;

    SaveWorldNewsListTask(WorldNewsCache wnc, ArrayList parma) {
        super();
        controller = wnc;
        worldNewsModelList = parma;
    }

    @Override
    public void run() {
        WorldNewsDao.getInstance().insertAll(worldNewsModelList);
    }
}

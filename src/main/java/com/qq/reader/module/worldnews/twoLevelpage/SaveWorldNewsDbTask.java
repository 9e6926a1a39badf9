/*
 * Holds the list it is given. When run, it calls the base run first and then passes the whole list
 * to WorldNewsDao in one insertAll call.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.worldnews.controller.WorldNewsDao;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;

/**
 * Database task that stores the world news a page has just received.
 */
public class SaveWorldNewsDbTask extends ReaderDBTask {

    /**
     * The constructor keeps the caller's list by reference, so changes made to it before the task
     * runs are saved as well.
     */
    private ArrayList<WorldNewsModel> messages;

    public SaveWorldNewsDbTask(ArrayList<WorldNewsModel> messages) {
        this.messages = messages;
    }

    @Override
    public void run() {
        super.run();
        WorldNewsDao.getInstance().insertAll(messages);
    }
}

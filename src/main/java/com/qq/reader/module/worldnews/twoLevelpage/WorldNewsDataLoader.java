/*
 * Database task that reads all stored world news and rebuilds the given page's cards from them. It
 * then reports to the handler: 500012 with the page on success, or 500004 when nothing was read or
 * the page is null. A page that is not a WorldNewsPage gets its cards left as they are and no
 * message.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.worldnews.controller.WorldNewsDao;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.List;

public class WorldNewsDataLoader extends ReaderDBTask {

    private BaseNativePage mPage;
    private Handler mHandler;

    public WorldNewsDataLoader(BaseNativePage bnp, Handler handler) {
        this.mPage = bnp;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        super.run();

        List<WorldNewsModel> dataList = WorldNewsDao.getInstance().queryAll();
        if (dataList == null || dataList.size() <= 0 || mPage == null) {
            Message message = new Message();
            message.what = 500004;
            // Messages are sent only when a handler was supplied.
            if (mHandler != null) {
                mHandler.sendMessage(message);
            }
        } else {
            if (mPage instanceof WorldNewsPage) {
                ((WorldNewsPage) mPage).replaceCards(dataList);
                Message message = new Message();
                message.what = 500012;
                message.obj = mPage;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }
        }
    }


}

/*
 * Requests end-page data for one book and page type and reports the outcome to an EndPageCallback.
 * The constructor captures the book's network id, then load() hands an EndPageNetTask to the
 * shared TaskScheduler. Both task callbacks post their work to the given Handler, so the
 * EndPageCallback methods run on that handler's thread. A reply counts as success only when the
 * body is non-empty JSON whose code field is 0. Anything else, including a connection error, ends
 * in setLoading(false) followed by setError(true).
 */
package com.qq.reader.module.readpage.business.endpage.loader;

import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract;
import com.qq.reader.module.readpage.business.endpage.model.EndPageNetTask;
import com.qq.reader.readengine.model.IBook;

import org.json.JSONException;
import org.json.JSONObject;

public class EndPageLoader {
    private long bookNetId;
    Handler handler;
    private EndPageContract.EndPageCallback callback;
    IBook book;
    int pageType;

    public EndPageLoader(IBook book, int pageType, Handler handler, EndPageContract.EndPageCallback callback) {
        this.book = book;
        this.pageType = pageType;
        // The id is read once here, so the book must be non-null; load() sends this stored value.
        bookNetId = book.getBookNetId();
        this.handler = handler;
        this.callback = callback;
    }

    public void load() {
        EndPageNetTask task = new EndPageNetTask(bookNetId, pageType, new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String json, long l) {

                // With a null callback the reply is dropped. A non-null callback also needs a
                // non-null handler, since every result is posted through it.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // optInt yields 0 when code is absent, so a body like {} is
                                    // treated as success, while {"code":-1} takes the error
                                    // branch.
                                    int resultCode = jsonObject.optInt("code");
                                    if (resultCode == 0) {
                                        // onDataReceived runs before onComplete, both on the
                                        // handler's thread.
                                        callback.onDataReceived(json, book);
                                        callback.onComplete();
                                    } else {
                                        callback.setLoading(false);
                                        callback.setError(true);
                                    }
                                } catch (JSONException e) {
                                    // A body that fails to parse is printed and handled the
                                    // same as an empty body.
                                    e.printStackTrace();
                                    callback.setLoading(false);
                                    callback.setError(true);
                                }
                            } else {
                                callback.setLoading(false);
                                callback.setError(true);
                            }
                        }
                    });
                }
            }


            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, final Exception exception) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.setLoading(false);
                            callback.setError(true);
                        }
                    });
                }
            }
        });
        // Each call to load() queues a new task, so repeated calls can deliver several results to
        // the same callback.
        TaskScheduler.getInstance().addTask(task);
    }
}

/*
 * Gathers app-wide card actions behind a double-checked singleton. showKapaiDialog shows the
 * head-page card dialog and, inside the reader page, schedules its dismissal after 5 seconds on
 * the activity's handler. disableTip records that the tip is turned off. fetchKapai queues a draw
 * request and parses the JSON reply into a KapaiDetailInfo for the callback.
 */
package com.qq.reader.module.kapai.handler;

import android.app.Activity;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.KapaiDrawTask;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.dialog.KapaiHeadPageDialog;
import com.qq.reader.readengine.model.IBook;
import com.tencent.util.WeakReferenceHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class KapaiManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile KapaiManager instance;
    private boolean disabled;

    public static KapaiManager getInstance() {
        if (instance == null) {
            synchronized (KapaiManager.class) {
                if (instance == null) {
                    instance = new KapaiManager();
                }
            }
        }
        return instance;
    }

    private KapaiManager() {
    }

    public interface KapaiDrawCallback {
        void onFetched(KapaiDetailInfo info);

        void onFetchError(String str);
    }


    public void showKapaiDialog(Activity activity, IBook book) {
        final KapaiHeadPageDialog dialog = new KapaiHeadPageDialog(activity, book);
        if (activity instanceof ReaderPageActivity) {
            // Only a ReaderPageActivity host gets the handler and the timed dismissal; any other
            // activity just shows the dialog.
            WeakReferenceHandler handler = (WeakReferenceHandler) ((ReaderBaseActivity) activity).getHandler();
            dialog.setHandler(handler);

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isShowing is checked so a dialog the user has already closed is not
                        // dismissed again.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 5000);
            }
        }
        dialog.show();
    }

    public void disableTip() {
        // Sets the in-memory flag and also stores the choice in app config.
        disabled = true;
        AppConfig.KapaiConfig.setTipDisabled(true);
    }

    public void fetchKapai(final Activity activity, long bookId, final KapaiDrawCallback callback) {
        KapaiDrawTask task = new KapaiDrawTask(1, String.valueOf(bookId));
        task.registerNetTaskListener(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String originStr, long originId) {
                try {
                    JSONObject jsonObject = new JSONObject(originStr);
                    int code = jsonObject.optInt("code");
                    // Code 0 means success, and only the first entry of popCardVOS is parsed. If
                    // code is 0 but popCardVOS is missing or empty, neither callback method is
                    // called.
                    if (code == 0) {
                        JSONArray array = jsonObject.optJSONArray("popCardVOS");
                        if (array != null && array.length() > 0) {
                            KapaiDetailInfo info = new KapaiDetailInfo();
                            info.fromJson(array.getJSONObject(0));
                            callback.onFetched(info);
                        }
                    } else {
                        // A non-zero code and a parse error both report the not_available string,
                        // while a connection error reports net_not_available.
                        callback.onFetchError(activity.getResources().getString(R.string.not_available));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFetchError(activity.getResources().getString(R.string.not_available));
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                callback.onFetchError(activity.getResources().getString(R.string.net_not_available));
            }
        });
        // Queues the task; the result arrives later through the listener registered above.
        TaskScheduler.getInstance().addTask(task);
    }
}

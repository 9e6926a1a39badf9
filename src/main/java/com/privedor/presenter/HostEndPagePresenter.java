/*
 * Loads the end page of a live show for its host through a scheduled task, keeps the parsed result
 * in a field, and gives it to the attached view on the handler's thread; a failed load only shows
 * a toast. shareEndPage reads the stored result and opens the author page from its author fields,
 * so it does nothing until a load has stored non-null data. detachView clears the view, and posted
 * steps check it before use.
 */
package com.privedor.presenter;

import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privedor.contract.HostEndPageContract.HostEndPageCallback;
import com.privedor.contract.HostEndPageContract.HostEndPageView;
import com.privedor.model.HostEndInfo;
import com.privedor.model.task.HostEndPageTask;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.view.CustomToast;

public class HostEndPagePresenter implements HostEndPageView {

    /**
     * Bound to the constructing thread's looper; load results are posted through it so view calls
     * run on that thread.
     */
    private Handler handler = new Handler();
    private HostEndPageCallback view;
    /**
     * Written on the callback thread and read by shareEndPage and by the posted Runnable. It is
     * null until a load parses data, and a parse that yields null clears it again.
     */
    private HostEndInfo endPageData;

    public HostEndPagePresenter(HostEndPageCallback view) {
        this.view = view;
    }

    @Override
    public void setView(HostEndPageCallback view) {
        this.view = view;
    }

    @Override
    public void loadEndPage(int liveId) {
        requestEndPage(liveId);
    }

    private void requestEndPage(int liveId) {
        HostEndPageTask task = new HostEndPageTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json,
                                                long ext) {

                Gson gson = new GsonBuilder().create();
                // Stored straight into the field; the Runnable reads the field when it runs, so if
                // a newer response is stored first the view receives that newer value.
                endPageData = gson.fromJson(json, HostEndInfo.class);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (view != null) view.onEndPageLoaded(endPageData);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A failed load leaves the previously stored data and the view untouched.
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                R.string.live_show_request_end_page_info_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, liveId);
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    public void shareEndPage() {
        if (view != null && endPageData != null) {
            // Opens the author page with the stored author id, name and icon; the last argument is
            // passed as null.
            JumpUtil.openAuthorPage(view.getActivity(), endPageData.authorId, endPageData.authorName,
                    endPageData.authorIcon, null);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

}

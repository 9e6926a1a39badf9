/*
 * Wraps a confirmation dialog for removing one favorite entry. Confirming schedules the task
 * passed to the constructor, sends a separate request to the given url whose reply is ignored,
 * shows a toast, and records a statistics event whose type depends on the url. Cancelling does
 * nothing. The dialog is built once in the constructor, and show only displays it.
 */
package com.qq.reader.module.booklist.square.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;

public class DeleteFavoriteDialog {
    
    private AlertDialog dialog;
    
    public DeleteFavoriteDialog(final Activity context,final ReaderTask task,final String url){
        dialog = new AlertDialog.AlertDialogBuilder(context)
                .setTitle("删除")
                .setMessage("删除本条收藏吗")
                .setPositiveButton(R.string.test_blue_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The supplied task and the url request are queued independently,
                                // and the toast appears at once, before either of them finishes.
                                TaskScheduler.getInstance().addTask(task);
                                deleteFavorite(url);
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(), "已删除", Toast.LENGTH_SHORT).show();
                                reportClick(url);
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).create();
        // The height comes from a fixed dimension resource rather than from the content.
        dialog.setHeight(context.getResources().getDimensionPixelOffset(R.dimen.main_back_dialog_height));
    }
    
    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }
    
    private void deleteFavorite(final String url){
        // Both callbacks are empty, so success and failure look the same to the user.
        ReaderProtocolJSONTask request = new ReaderProtocolJSONTask(new ReaderTaskCallback() {
            
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String strResult, long responseCode) {
                
            }
            
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                
            }
        });
        request.setFailedType(1);
        request.setUrl(url);
        TaskScheduler.getInstance().addTask(request);
    }
    
    private void reportClick(String url){
        HashMap<String, String> map = new HashMap<>();
        // type is 0 for urls containing bookSheetfocus, 1 for urls containing myfocus, and absent
        // otherwise; in that last case the event is still sent, with an empty map.
        if (url.contains("bookSheetfocus")) {
            map.put("type", "0");
        } else if (url.contains("myfocus")) {
            map.put("type", "1");
        }
        RDM.stat("event_D282", map, ReaderApplication.getApplicationImp());
    }
}

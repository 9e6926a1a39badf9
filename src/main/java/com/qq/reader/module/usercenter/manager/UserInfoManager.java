/*
 * Sends profile edits (icon upload, name, gender and signature) as tasks on TaskScheduler and
 * reports the results through a Handler given at construction. Name and signature changes use
 * AtomicBoolean flags so that only one request of each kind is in flight; a repeat call during
 * that time is ignored. Name and signature results reach an EditCallback through handler.post,
 * while gender and icon results arrive as Message objects whose what codes the handler's owner
 * must interpret. After clearHandler nulls the handler, results are dropped rather than delivered.
 */
package com.qq.reader.module.usercenter.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.ordinal.UploadBean;
import com.qq.reader.common.readertask.ordinal.UploadCallback;
import com.qq.reader.common.readertask.protocol.ChangeUserGenderTask;
import com.qq.reader.common.readertask.protocol.ChangeUserNameTask;
import com.qq.reader.common.readertask.protocol.UserCenterEditSignatureTask;
import com.qq.reader.module.usercenter.protocol.UserIconUploadTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {
    /**
     * Shared with every in-flight task callback. clearHandler may null it at any time, which is
     * why the callbacks check it before use.
     */
    private Handler handler;
    /**
     * True while a signature edit is pending; both the data callback and the error callback reset
     * it.
     */
    private AtomicBoolean signatureUpdating;
    private AtomicBoolean nameUpdating;
    private IconUploadListener iconUploadListener;


    public UserInfoManager(Handler handler){
        this.handler = handler;
        signatureUpdating = new AtomicBoolean(false);
        // The no-argument AtomicBoolean also starts false, so both guards begin open.
        nameUpdating = new AtomicBoolean();
        // One listener instance serves every icon upload made through this manager.
        iconUploadListener = new IconUploadListener();
    }


    /**
     * Wraps the file at path as a single multipart part named icon and queues the upload.
     * IconUploadListener handles the response and also deletes the file afterwards.
     */
    public void uploadIcon(String path){
        List<UploadBean> beans = new ArrayList<>();
        File file = new File(path);
        UploadBean ub = new UploadBean();
        ub.setFileName(file.getName());
        ub.setFilePath(file.getAbsolutePath());
        // The content type is fixed, whatever the file's actual format.
        ub.setContentType("image/jpg");
        ub.setFormName("icon");
        beans.add(ub);
        UserIconUploadTask t = new UserIconUploadTask(
                beans, iconUploadListener);
        TaskScheduler.getInstance().addTask(t);
    }

    /**
     * Call this when the owner goes away. Pending tasks still complete, but their results are no
     * longer delivered.
     */
    public void clearHandler(){
        handler = null;
    }


    /**
     * Result channel for name and signature edits, invoked on the handler's thread. onFailure
     * receives the server msg or a generic network error string.
     */
    public interface EditCallback{
        void onSuccess(Object target);
        void onFailure(String error);
    }


    public void changeName(final String name, final EditCallback callback){

        // getAndSet claims the flag atomically. The first call sets it and proceeds; a call made
        // before the response arrives sees true and returns without sending anything or calling
        // back.
        if(!nameUpdating.getAndSet(true)) {
            ChangeUserNameTask task = new ChangeUserNameTask(new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String data, long lastModify) {
                    // Reading the field once into h keeps the null check and the post on the same
                    // reference, even if clearHandler runs in between.
                    final Handler h = handler;
                    try {
                        JSONObject feedjsonob = new JSONObject(data);
                        final String message = feedjsonob.optString("msg");
                        // A missing code reads as -1, so a body without it counts as a failure;
                        // for example, {"code":3,"msg":"taken"} passes "taken" to onFailure.
                        final int code = feedjsonob.optInt("code", -1);
                        if (code == 0) {
                            if (h != null) {
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // The callback gets the requested name, not a value
                                            // echoed back by the server.
                                            callback.onSuccess(name);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (h != null) {
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(message);
                                        }
                                    }
                                });
                            }
                        }

                    }catch (JSONException e1) {
                        if (h != null) {
                            h.post(new Runnable(){
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(ReaderApplication.getApplicationImp().getResources()
                                                .getString(R.string.common_net_error));
                                    }
                                }
                            });
                        }
                    }
                    // Released after the response is handled, which allows the next changeName.
                    nameUpdating.set(false);
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    final Handler h = handler;
                    if(h != null) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(ReaderApplication.getApplicationImp().getResources()
                                            .getString(R.string.common_net_error));
                                }
                            }
                        });
                    }
                    nameUpdating.set(false);
                }
            }, name);
            TaskScheduler.getInstance().addTask(task);
        }

    }


    /**
     * Unlike name and signature changes, gender changes have no in-flight guard, and their results
     * are sent as Messages instead of callbacks.
     */
    public void changeGender(final int gender){


        ChangeUserGenderTask task = new ChangeUserGenderTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long lastModify) {
                // With no handler, nothing is reported at all, not even a failure.
                if(handler != null) {

                    String msg = "";
                    try {
                        JSONObject feedjsonob = new JSONObject(data);
                        msg = feedjsonob.optString("msg");
                        int code = feedjsonob.optInt("code", -1);
                        if (code == 0) {

                            // gender change succeeded
                            Message message = handler.obtainMessage();
                            // Success message: obj is the server msg and arg1 is the gender that
                            // was sent, so the receiver learns which value was applied.
                            message.what = 20000002;
                            message.obj = msg;
                            message.arg1 = gender;
                            message.sendToTarget();
                            // Returning here keeps the failure message below from also being sent.
                            return;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // gender change failed
                    Message message = handler.obtainMessage();
                    // Reached for non-zero codes and parse errors; obj holds whatever msg was
                    // read, and is empty if parsing failed before that point.
                    message.what = 20000001;
                    message.obj = msg;
                    message.sendToTarget();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                if(handler != null){
                    // Network errors use the same failure code, with an empty string as obj.
                    handler.obtainMessage(20000001, "").sendToTarget();
                }

            }
        }, String.valueOf(gender));
        TaskScheduler.getInstance().addTask(task);
    }


    /**
     * Follows the same pattern as changeName, guarded by signatureUpdating. It differs in catching
     * any Exception during parsing and in reading the handler field directly instead of through a
     * local copy.
     */
    public void editSignature(final String signature,final EditCallback callback){
        if(!signatureUpdating.getAndSet(true)){

            UserCenterEditSignatureTask task = new UserCenterEditSignatureTask(new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String data, long lastModify) {
                    try {
                        JSONObject feedjsonob = new JSONObject(data);

                        final int code = feedjsonob.optInt("code", -1);
                        final String msg = feedjsonob.optString("msg");
                        if (code == 0 ) {
                            if(handler != null){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callback != null){
                                            // Success hands back the submitted signature text.
                                            callback.onSuccess(signature);
                                        }

                                    }
                                });
                            }
                        }else{
                            if(handler != null){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callback != null){
                                            callback.onFailure(msg);
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        if (handler != null) {
                            handler.post(new Runnable(){
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(ReaderApplication.getApplicationImp().getResources()
                                                .getString(R.string.common_net_error));
                                    }
                                }
                            });
                        }
                    }
                    // Released only after the result has been posted or skipped, so a new edit can
                    // start.
                    signatureUpdating.set(false);
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    if(handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    callback.onFailure(ReaderApplication.getApplicationImp().getResources()
                                            .getString(R.string.common_net_error));
                                }
                            }
                        });
                    }
                    signatureUpdating.set(false);
                }
            },signature);
            TaskScheduler.getInstance().addTask(task);
        }
    }


    /**
     * Turns the raw upload response into a Message for the handler: what is 1100205 on success and
     * 1100204 on failure, with obj a String array.
     */
    private class IconUploadListener implements UploadCallback {

        @Override
        public void onUploadSuccess(InputStream inputStream, List<UploadBean> beans) {
            Message msg = null;
            try {
             // With a cleared handler this throws, and the catch then finds msg null and sends
             // nothing.
             msg = handler.obtainMessage();
             byte[]result =  org.apache.commons.compress.utils.IOUtils.toByteArray(inputStream);
            String resp = new String(result, "utf-8");
            JSONObject obj = new JSONObject(resp);
            int code = obj.optInt("code", -1);
            // Element 0 is the message text and element 1 the checkIcon value; optString makes
            // both empty strings when they are absent.
            String[]value = {obj.optString("msg"),obj.optString("checkIcon")};
            if( code == 0) {
                // icon upload succeeded
                msg.what = 1100205;
                // An empty server message is replaced by a local success string; for example,
                // {"code":0} yields a 1100205 message whose array holds the success text and an
                // empty checkIcon.
                if(TextUtils.isEmpty(value[0])) {
                    value[0] = ReaderApplication.getApplicationImp().getResources().getString(R.string.upload_icon_success);
                }
            }else {
                if(TextUtils.isEmpty(value[0])) {
                    value[0] = ReaderApplication.getApplicationImp().getResources().getString(R.string.upload_header_error);

                }
                // icon upload failed
                msg.what = 1100204;
            }
            msg.obj = value;
            handler.sendMessage(msg);
            }catch(Exception e){
                e.printStackTrace();
                if(msg != null) {

                    // obj keeps whatever was set so far and is null if the failure came before the
                    // array was assigned, so the receiver must handle a failure Message with no
                    // text.
                    msg.what = 1100204;
                    msg.sendToTarget();
                }
            }
            // Runs after both outcomes, so the uploaded file is removed whether or not the
            // response parsed.
            try {
                // the uploaded file is temporary and is removed afterwards
                if (beans != null && beans.size() > 0) {
                    UploadBean bean = beans.get(0);
                    File file = new File(bean.getFilePath());
                    file.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onUploadError(Exception e, List<UploadBean> beans) {
           // The file is removed before reporting, even if no handler remains to be told.
           if(beans != null && beans.size() > 0){
               UploadBean bean = beans.get(0);
               File file = new File(bean.getFilePath());
               file.delete();
           }
            if(handler != null) {
               // This failure array has one element, while onUploadSuccess sends two, so a
               // receiver handling 1100204 must check the array length before reading index 1.
               String[]value ={ ReaderApplication.getApplicationImp().getResources().getString(R.string.upload_header_error)};
                handler.obtainMessage(1100204, value).sendToTarget();
            }

        }
    }
}

/*
 * Publishes a topic comment in the background and reports how it went. submitComment runs on the
 * task scheduler and builds or reuses one PostTopicTask. It first schedules an image upload, and
 * only that upload's success schedules the post itself. A CommentTaskListener parses the server
 * reply and marks the task as done or failed. It then calls the abstract onPostStatus hook and
 * sends result codes to the caller's Handler. The topicId, sourceId and bizType fields are shared
 * by the submit path and every listener callback, and EditTriggerDispatcher delivers edit results
 * to registered listeners on the main thread.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginBlacklistChecker;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ReaderTaskManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.module.sns.bookcomment.imgs.CommentImageHelper;
import com.qq.reader.module.sns.officialclub.util.ClubConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class CommentPublisher {
    /**
     * Cached post task. Once it is set, getPostTask returns it unchanged. submitComment may
     * replace it with a stored task looked up by key.
     */
    private PostTopicTask postTask = null;
    private Handler handler = null;
    private long topicId;
    private String sourceId;
    /**
     * Business type sent with the post and passed to the callbacks. submitComment overwrites it
     * with 4 for supported club topics.
     */
    private int bizType;

    public CommentPublisher(Handler handler, long topicId, String sourceId, int bizType) {
        this.handler = handler;
        this.sourceId = sourceId;
        this.topicId = topicId;
        this.bizType = bizType;
    }

    /**
     * Called with status 30 after a reply whose code is 0, and with 31 on any failure. The last
     * two arguments receive sourceId and bizType.
     */
    public abstract void onPostStatus(Context context, byte status, long topicid, String token, int rowid);

    /**
     * Posted through the handler before the upload starts, and only for new comments that have no
     * pending id. It gets the content with local image references converted, plus the fake comment
     * id.
     */
    public abstract void onCommentUpdated(String content, String pendingCommentId);

    /**
     * Hook for edits of a pending comment. CommentTaskListener calls it only when its pending id
     * is non-empty, passing bizType as the last argument. The default does nothing.
     */
    public void onCommentFinished(boolean success, JSONObject responseJson, String pendingCommentId, int rowId) {
    }

    /**
     * Creates the task lazily, with a listener bound to the shared handler. When postTask already
     * exists, every argument is ignored and the cached task is returned.
     */
    private PostTopicTask getPostTask(long topicId, int bizType, String pendingCommentId, long commentCreateTime, long lastReplyTime) {
        if (this.postTask == null) {
            CommentTaskListener listener = new CommentTaskListener(this.handler);
            listener.setPendingCommentId(pendingCommentId);
            this.postTask = new PostTopicTask(listener,
                    String.valueOf(topicId), bizType, pendingCommentId, commentCreateTime, lastReplyTime);
        }
        return postTask;
    }

    /**
     * Counts queued tasks that the manager treats as similar to a probe PostTopicTask for this
     * book id and type. A null list from the manager yields 1.
     */
    public static int countPendingTasks(String bookId, int type) {
        ArrayList<ReaderTask> oldTaskList = new ArrayList<ReaderTask>();
        PostTopicTask temp = new PostTopicTask(null, bookId, type);
        oldTaskList = ReaderTaskManager.getInstance().getSimilarTasks(temp);
        return oldTaskList != null ? oldTaskList.size() : 1;
    }

    /**
     * Receives network results for one post task and ties them back to its pending comment id, if
     * any, and to the outer publisher's fields.
     */
    public class CommentTaskListener implements ReaderTaskCallback {
        private String pendingCommentId;
        private Handler replyHandler;

        public CommentTaskListener(Handler replyHandler) {
            this.replyHandler = replyHandler;
        }

        public void setPendingCommentId(String pendingCommentId) {
            this.pendingCommentId = pendingCommentId;
        }

        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String jsonstr, long length) {
            // Reports the event as a success before the body is parsed, so replies with a non-zero
            // code are counted here too.
            RDM.onUserAction("event_C60", true, 0L, 0L, null, false, false, ReaderApplication.getApplicationImp());

            try {
                JSONObject responseJson = new JSONObject(jsonstr);
                // Lets the login blacklist check inspect every parsed reply before its code is
                // read.
                LoginBlacklistChecker.checkBlackList(responseJson);
                int status = responseJson.optInt("code");
                String message = responseJson.optString("message");
                // Code 0 means the post was accepted. A reply with no code also reads as 0,
                // because optInt defaults to 0.
                if (status == 0) {
                    onPostStatus(ReaderApplication.getApplicationImp(), (byte) 30,
                            topicId, sourceId, bizType);
                    dispatchResult(true, responseJson);
                    if (replyHandler != null) {
                        // The task is removed from the manager, and message 6000014 carries the
                        // full reply, but only when a reply handler exists.
                        ReaderTaskManager.getInstance().removeTask(task);
                        Message msg = replyHandler.obtainMessage();
                        msg.what = 6000014;
                        msg.obj = responseJson;
                        msg.sendToTarget();
                    }
                } else {
                    // Non-zero code: the server message is stored on the task before the failure
                    // status is reported.
                    failTask(replyHandler, task, message);
                    onPostStatus(ReaderApplication.getApplicationImp(), (byte) 31,
                            topicId, sourceId, bizType);
                    dispatchResult(false, responseJson);
                }
            } catch (Exception e) {
                failTask(replyHandler, task, "");
                onPostStatus(ReaderApplication.getApplicationImp(), (byte) 31,
                        topicId, sourceId, bizType);
                dispatchResult(false, null);
            }
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, Exception exp) {
            // Transport failure. Unlike a bad reply, this path does not save the task as failed;
            // the upload failure path in submitComment saves it itself.
            RDM.onUserAction("event_C60", false, 0L, 0L, null, true, false, ReaderApplication.getApplicationImp());
            dispatchResult(false, null);
            notifyHandler(task.getUrl());
            onPostStatus(ReaderApplication.getApplicationImp(), (byte) 31,
                    topicId, sourceId, bizType);
        }

        /**
         * Records the error text on the task, saves the task as failed, notifies the handler, then
         * cleans up uploaded images. The cast requires the task to be a PostTopicTask.
         */
        void failTask(Handler handler, ReaderProtocolTask task, String message) {
            ((PostTopicTask) task).setErrorMessage(message);
            ReaderTaskManager.getInstance().saveFailedTask(task);
            notifyHandler(task.getUrl());

            CommentImageHelper.cleanupUploadedImages((PostTopicTask)task);
        }

        /**
         * Sends 6000021 with the pending comment id when one is set. Otherwise it sends 6000015
         * with the signal parsed from the task URL, which may be null.
         */
        private void notifyHandler(String taskStr) {
            String uid = extractSignal(taskStr);
            if (replyHandler != null) {
                Message msg;
                if (!TextUtils.isEmpty(pendingCommentId)) {
                    msg = replyHandler.obtainMessage(6000021);
                    msg.obj = pendingCommentId;
                } else {
                    msg = replyHandler.obtainMessage(6000015);
                    msg.obj = uid;
                }
                msg.sendToTarget();
            }
        }

        private void dispatchResult(boolean succeed, JSONObject json) {
            if (!TextUtils.isEmpty(pendingCommentId)) {
                onCommentFinished(succeed, json, pendingCommentId, bizType);
            }
        }

    }

    /**
     * Pulls the digits after "signal=" from a URL. For "a?signal=123&x" the match starts at the s,
     * the substring begins seven characters later and ends after the 3, giving "123". No match
     * gives null.
     */
    private static String extractSignal(String taskStr) {
        String regex = "\\bsignal=\\b\\d*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(taskStr);
        return m.find() ? taskStr.substring("signal=".length() + m.start(), m.end()) : null;
    }

    /**
     * All work runs on a short scheduler task, off the caller's thread. The intent supplies the
     * stored task key, pending comment id, timestamps, content and fake comment id.
     */
    public void submitComment(final Intent data) {
        ReaderShortTask t = new ReaderShortTask() {
            @Override
            public String getTaskName() {
                return "addcommentthread";
            }

            @Override
            public void run() {
                final String key = data.getStringExtra("KEY_TASK_KEY");
                final String pendingCommentId = data.getStringExtra("COMMIT_COMMENT_COMMENTID");
                final long commentCreateTime = data.getLongExtra("COMMIT_COMMENT_CREATE_TIME", 0L);
                final long lastReplyTime = data.getLongExtra("COMMIT_COMMENT_LAST_REPLY_TIME", 0L);

                // Changing the field here also changes the bizType that later listener callbacks
                // see.
                if (ClubConfig.isSupportedClub(topicId)) {
                    bizType = 4;
                }

                // With a key, a previously stored task is resumed and gets a fresh listener. If
                // the lookup finds nothing, postTask becomes null and getPostTask builds a new
                // task.
                if (!TextUtils.isEmpty(key)) {
                    postTask = (PostTopicTask) ReaderTaskManager.getInstance().getTask(key);
                    if (postTask != null) {
                        CommentTaskListener listener = new CommentTaskListener(handler);
                        listener.setPendingCommentId(pendingCommentId);
                        postTask.registerNetTaskListener(listener);
                    }
                }
                final PostTopicTask task = getPostTask(topicId, bizType, pendingCommentId, commentCreateTime, lastReplyTime);
                final String content = data.getStringExtra("COMMIT_COMMENT_CONTENT");
                task.setRequest(content);
                // A fake id already on the task is kept, so a resumed task keeps the id it was
                // first shown under.
                if (TextUtils.isEmpty(task.getFakeCommentId())) {
                    task.setFakeCommentId(data.getStringExtra("COMMIT_COMMENT_FAKECOMMITID"));
                }
                final String fakeCommentId = task.getFakeCommentId();

                // Only a brand-new comment is shown in advance, and the callback runs on the
                // handler's thread.
                if (TextUtils.isEmpty(pendingCommentId)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCommentUpdated(CommentImageHelper.convertLocalImages(content), fakeCommentId);
                        }
                    });
                }

                // Images are uploaded first. The post task is scheduled only inside the success
                // callback, so it can carry the returned URLs.
                UploadCommentPicTask picTask = new UploadCommentPicTask(task.getUploadImages(), String.valueOf(topicId), new UploadCommentPicTask.UploadCallback() {
                    @Override
                    public void onUploadSuccess(String imgUrls) {
                        task.appendImgUrls(imgUrls);
                        TaskScheduler.getInstance().addTask(task);
                    }

                    @Override
                    public void onUploadFailed(Exception exp) {
                        // Upload failure goes through the post listener's error path, so the
                        // handler and onPostStatus see the same outcome as a network error.
                        ReaderTaskCallback postCommentCallback = task.getTaskListener();
                        if (postCommentCallback != null) {
                            postCommentCallback.onConnectionError(task, exp);
                        }

                        ReaderTaskManager mgr = ReaderTaskManager.getInstance();
                        mgr.saveFailedTask(task);
                    }
                });
                TaskScheduler.getInstance().addTask(picTask);
            }
        };
        TaskScheduler.getInstance().addTask(t);
    }

    /**
     * Process-wide registry that passes edit results to its listeners on the main thread.
     */
    public static class EditTriggerDispatcher {
        private List<EditTriggerListener> listeners = new ArrayList<EditTriggerListener>();
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private static volatile EditTriggerDispatcher instance;

        public static EditTriggerDispatcher getInstance() {
            // Double-checked locking; the volatile field keeps other threads from seeing a partly
            // built instance.
            if (instance == null) {
                synchronized (EditTriggerDispatcher.class) {
                    if (instance == null) {
                        instance = new EditTriggerDispatcher();
                    }
                }
            }
            return instance;
        }

        private EditTriggerDispatcher() {
        }

        public void addListener(EditTriggerListener listener) {
            // Null and already registered listeners are ignored, so each listener is called at
            // most once per dispatch.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(EditTriggerListener listener) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

        public void dispatch(final boolean succeed, final JSONObject json, final String pendingCommentId, final int bizType) {
            // Runs the listeners directly when already on the main thread and otherwise posts them
            // there, so listeners always run on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyListeners(succeed, json, pendingCommentId, bizType);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners(succeed, json, pendingCommentId, bizType);
                    }
                });
            }
        }

        private void notifyListeners(boolean succeed, JSONObject json, String pendingCommentId, int bizType) {
            for (EditTriggerListener listener : listeners) {
                listener.onEditTrigger(succeed, json, pendingCommentId, bizType);
            }
        }
    }

    public static interface EditTriggerListener {
        void onEditTrigger(boolean succeed, JSONObject json, String pendingCommentId, int bizType);
    }

}

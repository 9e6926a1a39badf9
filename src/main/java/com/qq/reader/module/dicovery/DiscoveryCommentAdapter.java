/*
 * Backs a list of the user's synced books: each row shows the cover, the name, a comic badge and a
 * button whose label follows the stored sign status and the login state. The constructor builds
 * rows from marks with getSynBook() == 1. A short task then merges the stored CommentRecords into
 * them and posts message 9000003 to the given handler. Server JSON is applied later by
 * applyCommentUpdates or applySignUpdate, which change rows and the cachedRecords map on the
 * calling thread and queue database writes through saveRecord on a DB task. A rise in any comment
 * count triggers a red-dot broadcast.
 */
package com.qq.reader.module.dicovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.db.handle.CommentDbHandler;
import com.qq.reader.common.db.handle.CommentDbHandler.CommentRecord;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInManager;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryCommentAdapter extends BaseAdapter {

    /**
     * One row's state: lastCommentCount is the baseline count and newCommentCount the rise since
     * it. Both are zeroed when the row's button is clicked.
     */
    public class CommentItem {
        public Mark mark;
        public int lastCommentCount;
        public int newCommentCount;
        public String progress;
        public int signStatus;//0：默认 1：打卡 2：补签
    }

    private List<CommentItem> items = null;
    /**
     * Lets syncRecords find a book's row by id without scanning items; it holds only synced books.
     */
    private LongSparseArray<CommentItem> itemsById = null;
    /**
     * Book id to record, filled by syncRecords on the task thread. applyCommentUpdates and
     * applySignUpdate read and change it, so syncRecords must have run before either is called.
     */
    private HashMap<Long, CommentRecord> cachedRecords = null;
    private Context context = null;
    private Handler handler = null;
    private ReaderBaseActivity readerActivity = null;

    public DiscoveryCommentAdapter(Activity context, Handler handler) {
        this.context = context;
        // The cast requires the passed Activity to be a ReaderBaseActivity, which the click
        // handler uses for jumps and login.
        readerActivity = (ReaderBaseActivity) context;
        items = new ArrayList<CommentItem>();
        itemsById = new LongSparseArray<CommentItem>();
        this.handler = handler;
        // Rows exist with zero counts before the task runs; the handler message follows once
        // syncRecords has copied the stored values into them.
        loadItems();
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                syncRecords();
                DiscoveryCommentAdapter.this.handler.sendEmptyMessage(9000003);
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    private void loadItems() {
        // Only marks with synBook 1 become rows, in the order getAllMarks returns them.
        for (Mark mark : MarkDbHandler.getInstance().getAllMarks()) {
            if (mark.getSynBook() == 1) {
                CommentItem item = new CommentItem();
                item.mark = mark;
                item.lastCommentCount = 0;
                item.newCommentCount = 0;
                item.progress = "";
                item.signStatus = 0;
                items.add(item);
                itemsById.put(mark.getBookId(), item);
            }
        }
    }

    /**
     * Walks every mark, not only synced ones, so every book ends up with a record. A missing
     * record is saved with zero counts, empty progress and status 0, and is added to the cache.
     * Rows are updated only for books that have one.
     */
    private void syncRecords() {
        cachedRecords = CommentDbHandler.getInstance().getAllRecords();
        for (Mark mark : MarkDbHandler.getInstance().getAllMarks()) {
            long bookId = mark.getBookId();
            CommentRecord record = cachedRecords.get(bookId);
            if (record == null) {
                CommentDbHandler.getInstance().saveRecord(String.valueOf(bookId), 0, 0, "", 0);
                record = new CommentRecord();
                record.bookId = bookId;
                record.commentCount = 0;
                record.newCommentCount = 0;
                record.progress = "";
                record.signStatus = 0;
                cachedRecords.put(bookId, record);
            }

            CommentItem item = itemsById.get(bookId);
            if (item != null) {
                item.mark = mark;
                item.lastCommentCount = record.commentCount;
                item.newCommentCount = record.newCommentCount;
                item.progress = record.progress;
                item.signStatus = record.signStatus;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever its position does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.discovery_comment_list_item, null);
        }
        final CommentItem item = (CommentItem) getItem(position);
        if (item != null) {
            final Mark mark = item.mark;
            if (mark != null) {

                ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(
                        convertView, R.id.discovery_comment_list_item_bookcover);
                ImageLoader.getInstance(context).displayImage(mark.getImageURI(), imageView,
                        ImageOptionsProvider.getInstance().getImageLoadingOptions());

                TextView textViewBook = (TextView) ViewHolderUtils.findCachedView(
                        convertView, R.id.discovery_comment_list_item_bookname);
                textViewBook.setText(mark.getBookShortName());

                final ImageView typeicon = (ImageView) ViewHolderUtils.findCachedView(convertView, R.id.comment_book_type_icon);
                final TextView arrowView = (TextView) ViewHolderUtils.findCachedView(
                        convertView, R.id.discovery_comment_list_item_arrow);

                // Mark type 9 shows the comic badge and passes 9 as the jump type. Any other type
                // passes 0 and hides the badge while keeping its space (INVISIBLE).
                final int jumpType;
                if (mark.getType() == 9) {
                    jumpType = 9;
                    typeicon.setImageResource(R.drawable.comic_book_icon);
                    typeicon.setVisibility(View.VISIBLE);
                } else {
                    jumpType = 0;
                    typeicon.setVisibility(View.INVISIBLE);
                }

                // Label rule: when logged in, status 1 gives 打卡, 2 gives 补签 and anything else
                // gives 进圈. When logged out the label is always 打卡, so a click leads to login.
                if (LoginManager.isLoggedIn()) {
                    if (item.signStatus == 1) {
                        arrowView.setText("打卡");
                    } else if (item.signStatus == 2) {
                        arrowView.setText("补签");
                    } else {
                        arrowView.setText("进圈");
                    }
                }else {
                    arrowView.setText("打卡");
                }

                arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking clears both counts for this row and redraws the list before
                        // navigating.
                        item.newCommentCount = 0;
                        item.lastCommentCount = 0;
                        notifyDataSetChanged();
                        // The branch is chosen from the label text set above, so these strings
                        // must match the ones in the label rule.
                        if (arrowView.getText().toString().equals("进圈")) {
                            // 进圈 opens the fans page with the sign-in flag false and request code
                            // 20200.
                            JumpUtil.goToFansMain(readerActivity, mark.getBookId(), mark.getBookName(), null, 0, jumpType, false, 4,
                                    new JumpActivityParameter().setRequestCode(20200));
                            RDM.stat("event_Z223", null, ReaderApplication.getApplicationImp());
                        } else {
                            if(LoginManager.isLoggedIn()){
                                // The sign status is stored in FansSignInManager before the jump,
                                // which passes the flag true.
                                FansSignInManager.setSignInState(item.signStatus);
                                JumpUtil.goToFansMain(readerActivity, mark.getBookId(), mark.getBookName(), null, 0, jumpType, true, 4,
                                        new JumpActivityParameter().setRequestCode(20200));
                            }else {
                                // When logged out, the jump waits for the login result: only
                                // result code 1 runs it, and other codes do nothing.
                                LoginNextTask nextTask = new LoginNextTask() {
                                    @Override
                                    public void onLoginResult(int resultCode) {
                                        switch (resultCode) {
                                            case 1:
                                                FansSignInManager.setSignInState(item.signStatus);
                                                JumpUtil.goToFansMain(readerActivity, mark.getBookId(), mark.getBookName(), null, 0, jumpType, true, 4,
                                                        new JumpActivityParameter().setRequestCode(20200));
                                                break;
                                        }
                                    }
                                };

                                readerActivity.setLoginNextTask(nextTask);
                                readerActivity.startLogin();
                            }

                            // The stat event follows signStatus even when the jump is still
                            // waiting for login.
                            if(item.signStatus == 1){
                                RDM.stat("event_Z224", null, ReaderApplication.getApplicationImp());
                            }else {
                                RDM.stat("event_Z225",null,ReaderApplication.getApplicationImp());
                            }
                            
                        }
                        StatProxy.onClick(v);
                    }
                });
                HashMap<String, String> exDinfo = new HashMap<String, String>();
                exDinfo.put("origin", String.valueOf(mark.getType()));
            }
        }

        return convertView;
    }

    /**
     * Returns a new list in row order; only null rows are skipped, so a row's mark is added even
     * if it is null.
     */
    public ArrayList<Mark> getMarks() {
        ArrayList<Mark> marks = new ArrayList<Mark>();
        for (CommentItem it : items) {
            if (it != null) {
                marks.add(it.mark);
            }
        }
        return marks;
    }

    /**
     * Each JSON entry is matched by bid against the rows and the cached record, and entries whose
     * record is missing are skipped. Changes go to memory at once and to the database later, in
     * one DB task.
     */
    public void applyCommentUpdates(JSONArray array) {
        boolean showRedDot = false;
        final List<CommentRecord> tempDataList = new ArrayList<CommentRecord>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            int commentCount = obj.optInt("commentcount");
            long bookId = obj.optLong("bid");
            String progress = obj.optString("progress");
            int signStatus = obj.optInt("signStatus");

            CommentRecord recond = cachedRecords.get(bookId);
            for (CommentItem it : items) {
                if (it == null || it.mark == null || recond == null) {
                    continue;
                }
                if (it.mark.getBookId() == bookId) {
                    boolean changed = true;
                    // With a baseline above zero, the difference becomes the new count. Example:
                    // cached 10 and server 13 give newCommentCount 3, a red dot, a saved record
                    // (bid, 10, 3, ...) and then a cache value of 13. A difference of zero or less
                    // is saved only if progress or signStatus also changed.
                    if (recond.commentCount > 0) {
                        it.newCommentCount = commentCount - recond.commentCount;
                        if (it.newCommentCount > 0)
                            showRedDot = true;
                        else {
                            if (it.progress != null && it.progress.equals(progress) && it.signStatus == signStatus) {
                                changed = false;
                            }
                        }
                    } else {
                        // No baseline yet: a server count of 5 becomes the baseline in both the
                        // row and the cache, newCommentCount is 0, and (bid, 5, 0, ...) is saved.
                        it.newCommentCount = 0;
                        it.lastCommentCount = commentCount;
                        recond.commentCount = commentCount;
                    }
                    it.progress = progress;
                    it.signStatus = signStatus;
                    if (changed)
                        tempDataList.add(new CommentRecord(bookId, recond.commentCount, it.newCommentCount, it.progress, it.signStatus));
                    // The cache moves to the server count after the save entry is built, so the
                    // next update compares against it.
                    recond.commentCount = commentCount;
                }
            }

        }
        // Sends one broadcast per call, however many books rose.
        if (showRedDot) {
            notifyRedDot();
        }

        // tempDataList is complete before the task is queued, and this thread does not touch it
        // afterwards.
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                if (!tempDataList.isEmpty()) {
                    for (CommentRecord i : tempDataList) {
                        saveRecord(i.bookId, i.commentCount, i.newCommentCount, i.progress, i.signStatus);
                    }
                }
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Reads only the first entry. The matching row gets the new progress and status, and a record
     * with the cached comment count and newCommentCount 0 is saved; the row's own newCommentCount
     * is left as it is. With no matching row or no record, the queued task saves nothing.
     */
    public void applySignUpdate(JSONArray array) {
        if (array == null || array.length() <= 0)
            return;
        JSONObject obj = array.optJSONObject(0);
        if (obj != null) {
            long bookId = obj.optLong("bid");
            String progress = obj.optString("progress");
            int signStatus = obj.optInt("signStatus");
            CommentRecord recond = cachedRecords.get(bookId);
            CommentRecord data = null;
            for (CommentItem it : items) {
                if (it == null || it.mark == null || recond == null) {
                    continue;
                }
                if (it.mark.getBookId() == bookId) {
                    it.progress = progress;
                    it.signStatus = signStatus;
                    data = new CommentRecord(bookId, recond.commentCount, 0, it.progress, it.signStatus);
                    break;
                }
            }

            final CommentRecord finalData = data;
            ReaderDBTask task = new ReaderDBTask() {
                @Override
                public void run() {
                    if (finalData != null) {
                        saveRecord(finalData.bookId, finalData.commentCount, finalData.newCommentCount, finalData.progress, finalData.signStatus);
                    }
                }
            };
            TaskScheduler.getInstance().addTask(task);
        }
    }

    public void saveRecord(long bookId, int commentCount, int newCommentCount, String progress, int signStatus) {
        CommentDbHandler.getInstance().saveRecord(String.valueOf(bookId), commentCount, newCommentCount, progress, signStatus);
    }

    /**
     * Broadcasts the red-dot action with tabIndex 1; nothing is sent without a context.
     */
    private void notifyRedDot() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.qq.reader.bookSquare.redDot");
            intent.putExtra("tabIndex", 1);
            context.sendBroadcast(intent);
        }
    }

}

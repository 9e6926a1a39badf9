/*
 * Backs a bookshelf list view with an in-memory list of Mark objects. Most add, update and remove
 * methods lock on that list, and adds and removes re-sort it through sortMarks. getView turns each
 * LocalMark or DownloadMark into a row through a BookViewHolder, then starts an asynchronous cover
 * load that falls back to a text cover on failure. getItemViewType sorts rows into three kinds:
 * the pinned book, the first row and the rest. None of the methods here call notifyDataSetChanged,
 * so the list view shows changes only once that is called elsewhere.
 */
package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.common.db.handle.BookDbManager;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.utils.MarkUtils;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BookshelfAdapter extends BaseAdapter {

    protected boolean                                                                                         loginRequired;
    /**
     * Shared book list and also the monitor the synchronized blocks lock on; only the constructor
     * assigns it.
     */
    protected volatile ArrayList<Mark>                                                                        marks;
    protected Context                                                                                         context;
    protected final int                                                                                       typeLocal          = 142,
            typeDownload = 2, typeOnline = 4, typeDivider = 3, typeReading = 6;
    protected HashMap<String, Drawable>                                                                       coverCache         = new HashMap<String, Drawable>();
    protected HashMap<String, Drawable>                                                                       placeholderCache   = new HashMap<String, Drawable>();
    protected int                                                                                             displayCount       = 3;
    protected boolean                                                                                         multiSelect        = false;
    protected boolean                                                                                         checkable          = false;
    protected int                                                                                             selectedPosition   = -1;
    private Mark                                                                                              selectedMark       = null;

    /**
     * 构造书架适配器
     * 
     * @param context
     *            上下文
     * @param multiSelect
     *            是否多选
     */
    public BookshelfAdapter(Context context, boolean multiSelect) {
        super();
        this.context = context;
        marks = new ArrayList<Mark>();
        this.multiSelect = multiSelect;
        init();
    }

    /**
     * 设置选中的位置
     * 
     * @param position
     *            位置
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private void init() {
    }

    /**
     * 获取数据集
     */
    public ArrayList<Mark> getMarks() {
        return marks;
    }

    /**
     * 根据ID更新书签信息
     * 
     * @param mark
     *            书签信息
     */
    public void updateMark(Mark mark) {
        // Replaces every entry whose id equals the new mark's id, not just the first one, and
        // keeps its position because no re-sort happens here. A null mark is ignored, and each
        // stored mark must have a non-null id because equals is called on it.
        synchronized (marks) {
            if (mark != null) {
                int len = marks.size();
                String bookId = mark.getId();
                for (int i = 0; i < len; i++) {
                    if (marks.get(i).getId().equals(bookId))
                        marks.set(i, mark);
                }
            }
        }
    }

    /**
     * 逐条加入一组数据
     * 
     * @param markList
     *            书签数组
     */
    public void addMarks(Mark[] markList) {
        // The login state is checked before the list lock is taken, and only in this array
        // overload, when setLoginRequired(true) has been called.
        if (loginRequired) {
            LoginUser loginUser = LoginManager.getLoginUser();
            if (loginUser != null)
                loginUser.checkLoginState();
        }
        synchronized (this.marks) {
            if (markList != null) {
                // Walks the array from last to first, so marks are appended in reverse. Because
                // the sort that follows is stable, ties keep that reversed order: [A, B, C] with
                // equal keys ends up as C, B, A. Null slots are skipped, and a null array adds
                // nothing and skips the sort.
                int len = markList.length - 1;
                for (int i = len; i >= 0; i--) {
                    if (markList[i] != null) {
                        this.marks.add(markList[i]);
                    }
                }
                sortMarks();// 排序
            }
        }
    }

    /**
     * 逐条加入一组数据
     * 
     * @param markList
     *            书签数组
     */
    public void addMarks(List<Mark> markList) {
        synchronized (marks) {
            if (markList != null) {
                // Unlike the array overload, this appends in list order and does no login check;
                // null entries are skipped.
                for (Mark m : markList) {
                    if (m != null) {
                        marks.add(m);
                    }
                }
                sortMarks();// 排序
            }
        }
    }

    /**
     * 书籍数据排序
     */
    public void sortMarks() {
        // Collections.sort is stable, so the priority pass keeps the default order among marks of
        // equal priority. The priority pass runs only while a pinned book exists.
        Collections.sort(marks, BookshelfComparator.ORDER_DEFAULT);
        // This method takes no lock itself; add and remove call it while already holding the marks
        // lock.
        if (BookDbManager.getInstance().getPinnedBook() != null)
            Collections.sort(marks, BookshelfComparator.ORDER_PRIORITY);
    }

    /**
     * 设置选中选项
     * 
     * @param mark
     */
    public void setSelectedMark(Mark mark) {
        this.selectedMark = mark;
    }

    /**
     * 清除所有书籍信息
     */
    public void clearMarks() {
        synchronized (marks) {
            // Clearing an empty list does nothing, and no re-sort is needed afterwards.
            if (marks != null && marks.size() > 0) {
                marks.clear();
            }
        }
    }

    public void removeMark(Mark mark) {
        synchronized (marks) {
            if (mark != null && marks != null && marks.size() > 0) {
                for (Mark m : marks) {
                    // Only the first mark with a matching id is removed. The break is required
                    // because the enhanced for loop would throw ConcurrentModificationException on
                    // the next step after a structural removal.
                    if (m.getId().equals(mark.getId())) {
                        marks.remove(m);
                        sortMarks();
                        break;
                    }
                }
            }
        }
    }

    public void setMarkPrivateProperty(Mark mark, int privateProperty) {
        synchronized (marks) {
            if (mark != null && marks != null && marks.size() > 0) {
                for (int i = 0; i < marks.size(); i++) {
                    // Changes the matching marks in place, every match rather than just the first,
                    // and does not re-sort, so their positions stay the same.
                    if (mark.getId().equals(marks.get(i).getId()))
                        marks.get(i).setPrivateProperty(privateProperty);
                }
            }
        }
    }

    public void setPrivatePropertyByBookId(String bookId, int privateProperty) {
        // TextUtils.isEmpty is true for both null and "", so either returns before the loop.
        if (TextUtils.isEmpty(bookId))
            return;
        if (marks != null && marks.size() > 0) {
            for (int i = 0; i < marks.size(); i++) {
                // Compares against the string form of each mark's book id, so "1024" matches a
                // mark whose getBookId yields 1024.
                if (bookId.equals(String.valueOf(marks.get(i).getBookId())))
                    marks.get(i).setPrivateProperty(privateProperty);
            }
        }
    }

    /**
     * 获取书籍列表的长度
     */
    public int getMarkCount() {
        synchronized (marks) {
            return marks.size();
        }
    }

    @Override
    public int getCount() {
        return getMarkCount();
    }

    @Override
    public int getItemViewType(int position) {
        PinnedBook pinned = BookDbManager.getInstance().getPinnedBook();
        // getItem returns null for an out-of-range position, so this relies on the list view
        // passing valid positions.
        Mark mark = (Mark) getItem(position);
        // The book matching the pinned book gets type 2 even at position 0. Type 0 is used only
        // for any other book in the first row.
        if (pinned != null && pinned.getBookId() == mark.getBookId()) {
            return 2;
        }
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return values from 0 to getViewTypeCount() - 1; the
        // three values returned above, 0, 1 and 2, fill that range exactly.
        return 3;
    }

    public Object getItem(int position) {
        synchronized (marks) {
            // Negative or too-large positions give null instead of throwing.
            if (marks == null || position >= marks.size() || position < 0)
                return null;
            return marks.get(position);
        }
    }

    public long getItemId(int position) {
        // The id is the position, so a given book's id changes whenever sorting or removal shifts
        // it.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        BookViewHolder holder;
        // Rows are recycled: a new view and holder are made only when the list view has none to
        // reuse, and otherwise the holder is read back from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.bookshelf_onlinebook_item, null);
            holder = new BookViewHolder(convertView, this.context);
            convertView.setTag(holder);
        }
        else {
            holder = (BookViewHolder) convertView.getTag();
        }

        final Mark mark = marks.get(position);
        if (mark == null)
            return convertView;
        // A finished value of 1 counts as finished; any other value counts as still updating.
        boolean isFinish = mark.getIsFinish() == 1 ? true : false;
        String updatePoint = mark.getLastUpdateChapter();

        if (mark instanceof LocalMark) {
            // 显示书名
            holder.setBookName(mark.getBookShortName());
            // 显示最新章节或作者
            if (isFinish || updatePoint.length() <= 0) {
                holder.setSubText(mark.getAuthor());
            }
            else {
                holder.setSubText(updatePoint);
            }
            // 是否上次阅读
            holder.setLastRead(mark.isLastRead());
            // 阅读标记
            holder.setReadFlag(mark.getReadTime() <= 0 ? false : true);
            // 新内容
            holder.setNewContent(mark.hasNewContent());
            // 下载状态
            holder.setDownloadState(null, false, false);
            // 下载进度
            holder.setDownloadProgress(false, 0, false);
            // 异常书籍
            holder.setAbnormal(MarkUtils.isAbnormalBook(mark));
        }
        else if (mark instanceof DownloadMark) {
            // 显示书名
            holder.setBookName(mark.getBookShortName());
            // 显示最新章节或作者
            if (isFinish || updatePoint.length() <= 0) {
                holder.setSubText(mark.getAuthor());
            }
            else {
                holder.setSubText(updatePoint);
            }
            // 异常书籍
            holder.setAbnormal(MarkUtils.isAbnormalBook(mark));
            // Download rows always clear the last-read, new-content and read flags so a recycled
            // local-book row doesn't leave them set.
            holder.setLastRead(false);
            // 新内容
            holder.setNewContent(false);
            // 阅读标记
            holder.setReadFlag(false);
            DownloadBookTask downloadTask = ((DownloadMark) mark).getDownloadTask();
            // Progress and state icon are updated only when a download task exists.
            if (downloadTask != null) {
                // 下载进度
                holder.setDownloadProgress(true, downloadTask.getProgress(), downloadTask.getIsOnlyDownLoadIcon());
                // 下载状态图标
                holder.setDownloadState(downloadTask.getState(), downloadTask.getIsOnlyDownLoadIcon(), false);
            }
        }
        if (mark instanceof LocalMark || mark instanceof DownloadMark) {
            // Both supported mark kinds get their cover loaded here. Any other Mark subclass gets
            // no binding at all and keeps whatever the recycled row last showed.
            ImageLoader.getInstance(context).displayImage(mark.getImageURI(), holder.coverImage,
                    ImageOptionsProvider.getInstance().getBookCoverOptions(), new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model,
                                Target<GlideDrawable> target, boolean isFirstResource) {
                            // 封面加载失败时以书名作为封面
                            holder.showTextCover(mark.getBookName());
                            // Returning true tells Glide the failure is handled, so Glide does not
                            // set its own error drawable over the text cover.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into the cover
                            // view itself.
                            return false;
                        }
                    });
        }

        return convertView;
    }

    /**
     * Affects only addMarks(Mark[]), which checks login state before adding when this flag is
     * true.
     */
    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }
}

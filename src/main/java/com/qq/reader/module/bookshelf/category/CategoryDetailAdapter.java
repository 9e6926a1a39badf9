/*
 * Binds Mark records to the rows of a category detail list, reading items through
 * BookshelfAdapter's getItem. Each row shows the short name, a type tag, a status line built by
 * setStatusText, a private marker and a cover loaded through ImageLoader. In display mode 10101
 * the checkbox is hidden. Any other mode shows it and ticks the rows whose Mark is in the list
 * given to setMarks. When the cover fails to load, the row shows a text label derived from the
 * book name instead.
 */
package com.qq.reader.module.bookshelf.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookshelf.BookshelfAdapter;

import java.util.ArrayList;

public class CategoryDetailAdapter extends BookshelfAdapter {
    /**
     * Marks shown as checked outside mode 10101. setMarks stores the caller's list reference, so
     * later changes to that list show on the next bind.
     */
    private ArrayList<Mark> marks2 = new ArrayList<>();
    
    private int displayMode = 10101;

    public CategoryDetailAdapter(Context context) {
        super(context, false);
    }

    public void setMarks(ArrayList<Mark> marks) {
        this.marks2 = marks;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryDetailViewHolder viewHolder;
        
        // Row recycling: a new row gets its holder stored as the view tag, and a recycled row
        // reads it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_detail_list_item, null);
            viewHolder = new CategoryDetailViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryDetailViewHolder) convertView.getTag();
        }
        
        Mark mark = (Mark) getItem(position);
    
        if (mark != null) {
            viewHolder.setName(mark.getBookShortName());
            
            viewHolder.setTitleHash(mark.getBookShortName());
            
            viewHolder.setTagByType(mark.getType());
            
            setStatusText(mark, viewHolder);
            if (displayMode == 10101) {
                viewHolder.setCheckVisible(false);
            } else {
                viewHolder.setCheckVisible(true);
                // contains() relies on Mark.equals, so selection matches however Mark defines
                // equality.
                viewHolder.setChecked(marks2.contains(mark));
            }
            
            viewHolder.setPrivateTagVisible(mark.getPrivateProperty());
            
         // 设置封面图
            viewHolder.hideType();
            // The type label is hidden before each load so a recycled row does not keep the label
            // from an earlier failed cover. bookName and viewHolder3 are final copies for the
            // anonymous listener.
            final String bookName = mark.getBookName();
            final CategoryDetailViewHolder viewHolder3 = viewHolder;
            ImageLoader.getInstance(context)
                .displayImage(mark.getImageURI(),
                        viewHolder.cover,
                        ImageOptionsProvider.getInstance().getImageLoadingOptions(), new RequestListener<String, GlideDrawable>() {

                            @Override
                            public boolean onException(Exception ex, String paramString,
                                    Target<GlideDrawable> paramTarget, boolean paramBoolean) {
                                // Returning true tells Glide the failure is handled, so the target
                                // does not apply its own error handling. The row instead shows the
                                // default cover with a label taken from the book name's extension.
                                viewHolder3.setTypeText(bookName);
                                return true;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable resource,
                            String paramString, Target<GlideDrawable> paramTarget,
                            boolean paramBoolean1, boolean paramBoolean2) {
                                // Returning false lets Glide put the loaded drawable into the
                                // cover view as usual.
                                return false;
                            }
                        });
        }
        
        return convertView;
        
    }
    
    /**
     * Builds the one-line status under the title. Books with a positive id that were read or have
     * updates show progress from the OnlineTag, and a missing tag or type 1 shows the percent
     * string instead. Unread books without updates show the author. Books without an id show the
     * percent once read, otherwise the unread text.
     */
    private void setStatusText(Mark mark, CategoryDetailViewHolder vh) {
        String lastUpdateName = mark.getLastUpdateChapter();
        String lastReadName = mark.getLastReadChapterName();
        
        StringBuilder builder = new StringBuilder();
        
        OnlineTagDao dao = OnlineTagDao.getInstance();
        OnlineTag tag = dao.getOnlineTag(String.valueOf(mark.getBookId()));
        
        if (mark.getBookId() > 0) { // 有bookId的
            if (mark.getReadTime() > 0 || mark.hasNewContent()) { //阅读过或有更新的
                if (mark.getType() != 1 && null != tag) {
                    // Equal latest and current chapter indices mean the reader is at the newest
                    // chapter. A finished book then shows a completed text, and an unfinished one
                    // shows the caught-up text plus the last read chapter name.
                    if (tag.getLatestChapterIndex() == tag.getCurChapter()) { // 读到最新
                        if (mark.getIsFinish() == 1) { // 是完结书
                            if (mark.getType() == 8) {
                                builder.append("已听完整本");
                            } else {
                                builder.append("已读完整本");
                            }
                        } else {
                            if (mark.getType() == 8) {
                                builder.append("听至最新");
                            } else if (mark.getType() == 9) {
                                builder.append("读至最新");
                            } else {
                                builder.append("读至最新");
                            }
                            if (!TextUtils.isEmpty(lastReadName)) {
                                builder.append(lastReadName);
                            }
                        }
                    } else {
                        // The unread count is latest minus current, clamped at 0. With latest 120,
                        // current 100 and a read time, the result is 20 followed by the unit text.
                        // With no read time, count becomes 0 and the result is 120, and a current
                        // of 130 gives 0.
                        int count = tag.getCurChapter();
                        if (mark.getReadTime() <= 0) {
                            count = 0;
                        }
                        int lastIndex = tag.getLatestChapterIndex() - count > 0 ? tag.getLatestChapterIndex() - count : 0;
                        builder.append(lastIndex);
                        if (mark.getType() == 8) {
                            builder.append("集未听");
                        } else  if (mark.getType() == 9){
                            builder.append("话未读");
                        } else {
                            builder.append("章未读");
                        }
                        // The update suffix is added only when there is new content and a chapter
                        // name to show.
                        if (mark.hasNewContent() && !TextUtils.isEmpty(lastUpdateName)) {
                            builder.append("·更新至"+ lastUpdateName);
                        }
                    }
                } else {
                    builder.append(mark.getPercentStr());
                }
            } else {
                builder.append(mark.getAuthor());
            }
        } else { // 没有bookId的
            if (mark.getReadTime() > 0) {
                builder.append(mark.getPercentStr());
            } else {
                builder.append("未读");
            }
        }
        vh.setChapterText(builder.toString());
    }
}

/*
 * Adjusts the existing end-of-chapter comment line rather than adding one, so its result stays
 * empty and the manager discards it. Its effect on layout comes only through LayoutFlags. It binds
 * book and chapter data to the line, sizes it and decides whether commenting is enabled.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.EndPageCommentLine;
import com.qq.reader.readengine.model.BookInfo;

import java.util.List;

public class ChapterRewardProvider extends NetBookProvider {
    @Override
    public PageElementResult createElement(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop, LayoutFlags flags) {
        PageElementResult result = new PageElementResult();
        PageLine line = null;
        boolean hasComment = false;
        // Only the first registered EndPageCommentLine is used; with none registered, nothing
        // changes.
        List<PageLine> lines = state.getLinesByKey(EndPageCommentLine.class.getName());
        if (lines != null && lines.size() > 0) {
            line = lines.get(0);
        }
        if (line != null) {

            BookInfo bookInfo = state.subParser.getBook();

            ((EndPageCommentLine) line).setBookInfo(bookInfo);


            //判断是否有站位评论线
            hasComment = state.getPageBuffer().hasCommentPlaceholder();

            if (bookInfo != null) {
                OnlineChapter chapter = ChapterDbHandler.getInstance().getChapter(
                        String.valueOf(bookInfo.getBookNetId()), state.chapterIndex);
                if (chapter != null && line instanceof EndPageCommentLine) {
                    ((EndPageCommentLine) line).setChapter(chapter);

                    // Author thanks text on the chapter also turns commenting on, even without a
                    // placeholder.
                    if (!TextUtils.isEmpty(chapter.getAuthorRewardThanksWords())) {
                        hasComment = true;

                    }
                }
            }

            float old = line.getLineSpace();

            line.setLineSpace(EndPageCommentLine.discussCountHeight);

            // The fixed height is clamped to the page height, and when clamped the title is
            // hidden. Example: 300 against a 250 page becomes 250.
            if (line.getLineSpace() > height) {

                line.setLineSpace(height);
                if (line instanceof EndPageCommentLine) {
                    ((EndPageCommentLine) line).setHideTitle(true);
                }
            }

            if (line instanceof EndPageCommentLine) {
                ((EndPageCommentLine) line).setCommentEnabled(hasComment);
            }

            // Exact float comparison, so only a real size change asks for a refresh. The line's
            // index is still reported whenever it is found in the line list.
            boolean changed = old != line.getLineSpace();

            if (flags != null) {
                if (changed) {
                    flags.setRefreshed(true);
                }
                int index = state.getLines().lastIndexOf(line);
                if (index != -1) {
                    flags.updateMinIndex(index);
                }
            }
        }
        return result;
    }
}

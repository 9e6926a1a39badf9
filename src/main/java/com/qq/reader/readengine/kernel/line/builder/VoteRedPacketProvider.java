/*
 * Keeps one InteractiveLine at the end of the chapter's lines and sizes it for the chapter.
 * isApplicable allows this only when no chapter ad exists for the book and chapter, and the tail
 * ad position can show, is active and is ready. createElement reuses or appends the line and binds
 * chapter data to it. It derives the line's height from resources, a top offset and an optional
 * remove-ad guide.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.adv.AdvManager2;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.db.handle.AdvStatHandler;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.readpage.business.gdt.GdtAdManager;
import com.qq.reader.module.readpage.business.gdt.position.AdPosition;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.AuthorRewardMarkerLine;
import com.qq.reader.readengine.kernel.line.InteractiveLine;
import com.qq.reader.readengine.model.BookInfo;

import java.util.List;

public class VoteRedPacketProvider extends NetBookProvider {
    /**
     * Replaces the base rule, so chapter 0 is not excluded. It needs state and subParser to be
     * non-null; with no book loaded it is not applicable.
     */
    @Override
    public boolean isApplicable(ParseState state) {
        boolean applicable = false;

        BookInfo bookInfo = state.subParser.getBook();
        if (bookInfo == null) {
            return false;
        }
        //判断是否有站位评论线
        boolean hasComment = state.getPageBuffer().hasCommentPlaceholder();

        // A registered AuthorRewardMarkerLine also counts as having a comment.
        List<PageLine> lines = state.getLinesByKey(AuthorRewardMarkerLine.class.getName());
        if (lines != null && lines.size() > 0) {
            hasComment = true;
        }

        int authorRewardShowCacheInfo = AdvStatHandler.getInstance().getShowCount(state.chapterIndex,
                hasComment);
        // A positive cached show count for this chapter also sets the flag, which selects the
        // chapter ad that is looked up.
        hasComment = authorRewardShowCacheInfo > 0 ||
                hasComment ? true : false;

        // The tail position decides only when no chapter ad is found.
        if (AdvManager2.getChapterAdv(bookInfo.getBookNetId(), state.chapterIndex, hasComment) == null) {

            AdPosition pos = GdtAdManager.getInstance().getPosition("tail");
            if (pos != null && pos.canShow() && pos.getLoadState().isActive() && pos.isReady()) {
                applicable = true;
            }

        }

        return applicable;

    }

    @Override
    public PageElementResult createElement(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop, LayoutFlags flags) {
        PageElementResult result = new PageElementResult();


        PageLine interactiveLine = null;
        List<PageLine> interactiveLines = state.getLinesByKey(InteractiveLine.class.getName());
        if (interactiveLines != null && interactiveLines.size() > 0) {
            interactiveLine = interactiveLines.get(0);
        }

        boolean changed = false;
        // The line is created once and appended at the end, taking colors from the current last
        // line; later passes reuse it.
        if (interactiveLine == null) {
            PageLine lastLs = state.getLine(state.getLineCount() - 1);

            interactiveLine = new InteractiveLine("");
            interactiveLine.setColorLow(lastLs.getColorLow());
            interactiveLine.setColorHigh(new float[]{0, 0});
            state.addLine(interactiveLine);
            state.addLineByKey(interactiveLine.getClass().getName(), interactiveLine);
            result.addElement(interactiveLine);
            // Read after the append, so it equals the new line count, one past the line's index.
            result.setInsertIndex(state.getLineCount());

            changed = true;
        }

        BookInfo bookInfo = state.subParser.getBook();

        if (bookInfo != null) {
            OnlineChapter chapter = ChapterDbHandler.getInstance().getChapter(
                    String.valueOf(bookInfo.getBookNetId()), state.chapterIndex);
            if (interactiveLine != null && chapter != null) {
                ((InteractiveLine) interactiveLine).setChapter(chapter);

                Resources res = ReaderApplication.getApplicationImp().getResources();
                float nAdvertLineHeight = res.getDimension(R.dimen.readerpage_chapter_vote_redpacket_height);

                // Height is the vote block + 24dp + top offset + 1, plus 46dp when both the
                // remove-ad guide text and the URL are non-empty.
                float height2 = nAdvertLineHeight + res.getDimension(R.dimen.common_dp_24) + getVoteTopOffset();

                height2 = height2 + 1;

                boolean bothAdbookShow = false;
                String guideText = GdtAdManager.getInstance().getRemoveAdGuide();
                String removeURL = GdtAdManager.getInstance().getRemoveAdUrl();
                if (!TextUtils.isEmpty(guideText) && !TextUtils.isEmpty(removeURL)) {
                    bothAdbookShow = true;
                }
                if (bothAdbookShow) {
                    float space = res.getDimension(R.dimen.common_dp_46);
                    height2 += space;
                }

                ((InteractiveLine) interactiveLine).setInteractiveEnabled(true);

                // Only a real change marks a refresh.
                if (interactiveLine != null && interactiveLine.getLineSpace() != height2) {
                    interactiveLine.setLineSpace(height2);
                    changed = true;
                }
            }
        }

        // No min index is reported here, so the manager realigns only if another provider supplied
        // one.
        if (changed && flags != null) {
            flags.setRefreshed(changed);
        }

        return result;
    }

    /**
     * Takes the smaller of failCount and pendingTaskCount, multiplies it by 0.6 and truncates. For
     * example, 5 and 10 give 5 * 540 / 360 * 0.4 = 3.
     */
    private float getVoteTopOffset() {

        //顶端上移
        int nAnimMargin = 0;

        if (CommonConfig.failCount < CommonConfig.pendingTaskCount) {
            nAnimMargin = (int) (CommonConfig.failCount * 540f / 360f * 0.4);
        } else {
            nAnimMargin = (int) (CommonConfig.pendingTaskCount * 540f / 360f * 0.4);
        }
        return nAnimMargin;
    }
}

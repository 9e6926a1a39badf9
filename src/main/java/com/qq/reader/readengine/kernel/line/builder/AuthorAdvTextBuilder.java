/*
 * Lays out one block of text just above the end-of-chapter comment line: the author's book
 * recommendation reason when the chapter has one, otherwise the content of a list-promotion
 * chapter ad. The text is laid out by TextLayout on a scratch TextLayoutImpl. The resulting lines
 * get a new mode and the colors of the preceding line, then are inserted and registered under the
 * EmptyLine key. Nothing is added when no EndPageCommentLine is present.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.common.db.handle.AdvStatHandler;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager2;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.fileparse.TextLayoutImpl;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.AuthorRewardMarkerLine;
import com.qq.reader.readengine.kernel.line.EmptyLine;
import com.qq.reader.readengine.kernel.line.EndPageCommentLine;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.readengine.model.BookInfo;

import java.util.List;

public class AuthorAdvTextBuilder extends NetBookProvider {

	@Override
	public PageElementResult createElement(ParseState parseState, TextPaint mCharPaint, int firstLeft, int textAreaWidth, int textAreaHeight, LayoutFlags flags) {
		PageElementResult result = new PageElementResult();
		// Lines this builder inserts are keyed under EmptyLine, so this check stops a second
		// insertion on a later pass.
		List<PageLine> lines = parseState.getLinesByKey(EmptyLine.class.getName());
		if (lines != null && lines.size() > 0) {
			return result;
		}
		boolean hasComments = false;
		if (parseState.getPageBuffer().hasCommentPlaceholder()) {
			hasComments = true;
		}
		List<PageLine> rewardLines = parseState.getLinesByKey(AuthorRewardMarkerLine.class.getName());
		BookInfo bookInfo = parseState.subParser.getBook();
		ParseState layout = new TextLayoutImpl();
		layout.finished = true;
		// Type 0 means no text, 1 the recommendation reason and 2 a list-promotion ad; the type
		// also picks the leading blank line's mode below.
		int type = 0;
		if (bookInfo != null) {
			OnlineChapter chapter = ChapterDbHandler.getInstance()
					.getChapter(String.valueOf(bookInfo.getBookNetId()), parseState.chapterIndex);
			if (chapter != null && chapter.getAuthorRecBookData() != null) {
				//作者推荐
				layout.text = chapter.getAuthorRecBookData().getReason();
				type = 1;
			} else {
                // Reward lines widen the comment flag only in the ad branch, where it feeds the ad
                // lookup.
                if (rewardLines != null && rewardLines.size() > 0) {
                	hasComments = true;
                }
                boolean hasComment = false;
                int commentCount = AdvStatHandler.getInstance().getCommentCount(parseState.chapterIndex, hasComments);
                if(commentCount>0 || hasComments){
                    hasComment = true;
                }
                AdvItem adv = AdvManager2.getChapterAdv(bookInfo.getBookNetId(), parseState.chapterIndex, hasComment);
				if (adv != null && adv.getShowType() == 1) {
					//书单广告
					layout.text = adv.getContent();
					type = 2;
				}
			}
			
			if (type > 0) {
				int idx = -1;
				int insertIndex = -1;
				PageLine anchorLine = null;
				lines = parseState.getLinesByKey(EndPageCommentLine.class.getName());
				if (lines != null && lines.size() > 0) {
					anchorLine = lines.get(0);
				}
				if (anchorLine != null) {
					idx = parseState.getLines().lastIndexOf(anchorLine);
					if (idx != -1) {
						if (idx >= 0) {
							insertIndex = idx;
							idx = Math.max(0, insertIndex - 1);
						}
					}
				}
				if (idx >= 0 && insertIndex >= 0) {
					DisplayUtils.markTime();
					TextLayout.layoutTextJustified(layout, textAreaHeight, textAreaWidth, mCharPaint, true);
					DisplayUtils.markTime();
					anchorLine = parseState.getLine(idx);
					lines = layout.getLines();
					for (PageLine line: lines) {
						line.setMode(113);
						line.setColorLow(anchorLine.getColorLow());
					}
					// Without a comment placeholder or reward lines, a blank lead line is put
					// first in the block, with mode 1001 for an ad and 1000 for a recommendation.
					if (!hasComments && (rewardLines == null || rewardLines.size() == 0)) {
						//无段评
						PageLine line = new PageLine("");
						if (type == 2) {
							line.setMode(1001);
						} else {
							line.setMode(1000);
						}
						line.setColorLow(anchorLine.getColorLow());
						line.setColorHigh(new float[]{0,0});
						lines.add(0, line);
					}
					parseState.insertLines(insertIndex, lines);
					parseState.addLinesByKey(EmptyLine.class.getName(), lines);
					result.addElements(lines);
					result.setInsertIndex(insertIndex);
					// updateMinIndex receives idx, the index of the line just before the block.
					if (flags != null) {
						flags.setRefreshed(true);
						flags.updateMinIndex(idx);
					}
				}
			}
			
		}
		
		return result;
	}

}

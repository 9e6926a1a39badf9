/*
 * Lays out the chapter's author reward thanks words and inserts the resulting lines above the
 * end-of-chapter comment line. It stops early when reward lines are already registered, when there
 * is no book, or when the chapter has no thanks words. The lines are registered under the
 * AuthorRewardMarkerLine key, which both this builder's early check and the other builders'
 * comment checks read.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.fileparse.TextLayoutImpl;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.AuthorRewardMarkerLine;
import com.qq.reader.readengine.kernel.line.EndPageCommentLine;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.readengine.model.BookInfo;

import java.util.List;

public class AuthorRewardLineBuilder extends NetBookProvider {

	@Override
	public PageElementResult createElement(ParseState parseState, TextPaint mCharPaint, int firstLeft, int textAreaWidth, int textAreaHeight, LayoutFlags flags) {
		PageElementResult result = new PageElementResult();
		List<PageLine> lines = parseState.getLinesByKey(AuthorRewardMarkerLine.class.getName());
		if (lines != null && lines.size() > 0) {
			return result;
		}
		BookInfo bookInfo = parseState.subParser.getBook();
		if (bookInfo == null) {
			return result;
		}
		OnlineChapter chapter = ChapterDbHandler.getInstance().getChapter(String.valueOf(bookInfo.getBookNetId()), parseState.chapterIndex);
		if (chapter == null || TextUtils.isEmpty(chapter.getAuthorRewardThanksWords())) {
			return result;
		}
		// The scratch TextLayoutImpl is laid out before the anchor is found, so the text is
		// measured even when no comment line is present and nothing is inserted.
		ParseState layout = new TextLayoutImpl();
		layout.finished = true;
		layout.text = chapter.getAuthorRewardThanksWords();
		DisplayUtils.markTime();
		TextLayout.layoutTextJustified(layout, textAreaHeight, textAreaWidth, mCharPaint, true);
		DisplayUtils.markTime();
		PageLine anchorLine = null;
		int insertIndex = -1;
		lines = parseState.getLinesByKey(EndPageCommentLine.class.getName());
		if (lines != null && lines.size() > 0) {
			anchorLine = lines.get(0);
		}
		if (anchorLine != null) {
			insertIndex = parseState.getLines().lastIndexOf(anchorLine);
			if (insertIndex != -1 && insertIndex >= 0) {
				int idx = Math.max(0, insertIndex - 1);
				anchorLine = parseState.getLine(idx);
				lines = layout.getLines();
				// Each line gets mode 108 and the color of the line just before the comment line.
				for (PageLine line: lines) {
					line.setMode(108);
					line.setColorLow(anchorLine.getColorLow());
				}
				// Only the comment placeholder decides whether a blank lead line is added here,
				// and that line always uses mode 1000.
				if (!parseState.getPageBuffer().hasCommentPlaceholder()) {
					//无段评
					PageLine line = new PageLine("");
					line.setMode(1000);
					line.setColorLow(anchorLine.getColorLow());
					line.setColorHigh(new float[]{0, 0});
					lines.add(0, line);
				}
				parseState.insertLines(insertIndex, lines);
				parseState.addLinesByKey(AuthorRewardMarkerLine.class.getName(), lines);
				result.setInsertIndex(insertIndex);
				result.addElements(lines);
				// With the comment line at index 12, the thanks text fills index 12 onward and 11
				// is reported as the minimum index.
				if (flags != null) {
					flags.setRefreshed(true);
					flags.updateMinIndex(idx);
				}
			}
		}
		return result;
	}

}

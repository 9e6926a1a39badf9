/*
 * Inserts one AuthorRecBookLine above the end-of-chapter comment line when the chapter stored for
 * this book has author book recommendation data. It returns an empty result if such a line is
 * already registered, if there is no book, chapter or data, or if no EndPageCommentLine is
 * present. Otherwise it styles the new line after the preceding line, registers it under its class
 * name, and then attaches the chapter.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.AuthorRecBookLine;
import com.qq.reader.readengine.kernel.line.EndPageCommentLine;
import com.qq.reader.readengine.model.BookInfo;

import java.util.List;

public class AuthorRecBookLineBuilder extends NetBookProvider {

	@Override
	public PageElementResult createElement(ParseState parseState, TextPaint mCharPaint, int firstLeft, int textAreaWidth, int textAreaHeight, LayoutFlags flags) {
		PageElementResult result = new PageElementResult();
		List<PageLine> lines = parseState.getLinesByKey(AuthorRecBookLine.class.getName());
		if (lines != null && lines.size() > 0) {
			return result;
		}
		BookInfo bookInfo = parseState.subParser.getBook();
		if (bookInfo == null) {
			return result;
		}
		OnlineChapter chapter = ChapterDbHandler.getInstance().getChapter(String.valueOf(bookInfo.getBookNetId()), parseState.chapterIndex);
		if (chapter == null || chapter.getAuthorRecBookData() == null) {
			return result;
		}
		PageLine anchorLine = null;
		PageLine authorRecBookLine = null;
		int insertIndex = -1;
		lines = parseState.getLinesByKey(EndPageCommentLine.class.getName());
		if (lines != null && lines.size() > 0) {
			anchorLine = lines.get(0);
		}
		if (anchorLine != null) {
			// lastIndexOf finds the comment line's current position; the line before it, clamped
			// to index 0, supplies the colors and timestamps.
			insertIndex = parseState.getLines().lastIndexOf(anchorLine);
			if (insertIndex >= 0) {
				int idx = Math.max(0, insertIndex - 1);
				anchorLine = parseState.getLine(idx);
				authorRecBookLine = new AuthorRecBookLine("");
				// A null preceding line falls back to three zero colors and two zero timestamps.
				authorRecBookLine.setColorLow((anchorLine == null) ? new float[]{0, 0, 0} : anchorLine.getColorLow());
				authorRecBookLine.setColorHigh(new float[]{0,0});
				authorRecBookLine.setTimestamps((anchorLine == null) ? new long[]{0, 0} : anchorLine.getTimestamps());
				parseState.insertLine(insertIndex, authorRecBookLine);
				parseState.addLineByKey(authorRecBookLine.getClass().getName(), authorRecBookLine);
				result.setInsertIndex(insertIndex);
				result.addElement(authorRecBookLine);
				// Flags get the preceding line's index, for example 11 when the comment line sits
				// at 12.
				if (flags != null) {
					flags.setRefreshed(true);
					flags.updateMinIndex(idx);
				}
			}
		}
		if (authorRecBookLine != null) {
			((AuthorRecBookLine)authorRecBookLine).setChapter(chapter);
		}
		return result;
	}

}

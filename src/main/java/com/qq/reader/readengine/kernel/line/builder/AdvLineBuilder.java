/*
 * Adds or refreshes the chapter ad line at the end of a laid-out chapter. It first works out
 * whether the chapter has comments, an interactive line or card details, then asks AdvManager2 for
 * the chapter ad with that combined flag. If no AdvLine is registered yet, it places a new one and
 * records it in both the line list and the key map. An existing AdvLine just gets the new ad and
 * position. The result names any inserted line and its index, and flags are marked refreshed only
 * when a line was added.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.AdvStatHandler;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager2;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.AdvLine;
import com.qq.reader.readengine.kernel.line.AuthorRewardMarkerLine;
import com.qq.reader.readengine.kernel.line.InteractiveLine;
import com.qq.reader.readengine.model.BookInfo;

import java.util.List;

public class AdvLineBuilder extends NetBookProvider {

	@Override
	public PageElementResult createElement(ParseState parseState, TextPaint mCharPaint, int firstLeft, int textAreaWidth, int textAreaHeight, LayoutFlags flags) {
		PageElementResult result = new PageElementResult();
		BookInfo bookInfo = parseState.subParser.getBook();
		boolean hasComments = false;
		// Comments count as present when the page buffer has a comment placeholder or when reward
		// lines are already registered under the AuthorRewardMarkerLine key.
		if (parseState.getPageBuffer().hasCommentPlaceholder()) {
			hasComments = true;
		} else {
			List<PageLine> lines = parseState.getLinesByKey(AuthorRewardMarkerLine.class.getName());
			if (lines != null && lines.size() > 0) {
				hasComments = true;
			}
		}
		boolean hasInteractive = false;
		List<PageLine> interactiveLines = parseState.getLinesByKey(InteractiveLine.class.getName());
		if (interactiveLines != null && interactiveLines.size() > 0) {
			hasInteractive = true;
		}
		boolean hasKapai = false;
		if (bookInfo != null) {
			OnlineChapter chapter = ChapterDbHandler.getInstance()
					.getChapter(String.valueOf(bookInfo.getBookNetId()), parseState.chapterIndex);
			if (chapter != null && chapter.getKapaiDetailInfo() != null) {
				hasKapai = true;
			}
		}
		int commentCount = AdvStatHandler.getInstance().getCommentCount(parseState.chapterIndex, hasComments);

        PageLine advLine = null;
        List<PageLine> advLines = parseState.getLinesByKey(AdvLine.class.getName());
        if (advLines != null && advLines.size() > 0) {
        	advLine = advLines.get(0);
        }
        // Any stored comment count, a comment marker or card details each turn on the comment flag
        // passed to the ad lookup.
        boolean hasComment = commentCount > 0 || hasComments || hasKapai;
		AdvItem adv = null;
		if (bookInfo != null) {
			adv = AdvManager2.getChapterAdv(bookInfo.getBookNetId(), parseState.chapterIndex, hasComment);
		}
		if (adv != null) {
			boolean refreshed = false;
			PageLine line = null;
			if (advLine == null) {
				int idx = -1;
				if (adv.getShowType() == 1) {
					//书单推广
					if (hasInteractive) {
						idx = parseState.getLineCount() - 2;
					}else{
						idx = parseState.getLineCount() - 1;						
					}
					line = parseState.getLine(idx);
					advLine = new AdvLine("");
					// The new line copies the color values of the line at the chosen index and
					// gets a two-zero high array.
					advLine.setColorLow(line.getColorLow());
					advLine.setColorHigh(new float[]{0, 0});
					parseState.insertLine(idx, advLine);
					parseState.addLineByKey(advLine.getClass().getName(), advLine);
					result.addElement(advLine);
					result.setInsertIndex(idx);
				} else {
					if (hasInteractive) {
						idx = parseState.getLineCount() - 1;
						line = parseState.getLine(idx);
						advLine = new AdvLine("");
						advLine.setColorLow(line.getColorLow());
						advLine.setColorHigh(new float[]{0, 0});
						parseState.insertLine(idx, advLine);
						parseState.addLineByKey(advLine.getClass().getName(), advLine);
						result.addElement(advLine);
						result.setInsertIndex(idx);
					} else {
						idx = parseState.getLineCount() - 1;
						line = parseState.getLine(idx);
						advLine = new AdvLine("");
						advLine.setColorLow(line.getColorLow());
						advLine.setColorHigh(new float[]{0, 0});
						parseState.addLine(advLine);
						parseState.addLineByKey(advLine.getClass().getName(), advLine);
						result.addElement(advLine);
						// index of the line just appended
						result.setInsertIndex(parseState.getLineCount() - 1);
					}
				}
				refreshed = true;
				// The stat event fires only when a new ad line is placed, not when an existing one
				// is refreshed.
				RDM.stat("event_B150", null, ReaderApplication.getApplicationImp());
			}
			((AdvLine)advLine).setAdv(adv);
			((AdvLine)advLine).setPosition(bookInfo.getBookNetId(), parseState.chapterIndex);
			if (refreshed && flags != null) {
				flags.setRefreshed(refreshed);
			}
		}
		return result;
	}

}

/*
 * Inserts the chapter's best reader comment as a PaintedLine right after the paragraph line it
 * refers to. createElement runs only when reader setting 1 is on and no PaintedLine is registered
 * yet. It fetches the best comment from the chapter database and checks that the comment belongs
 * to this chapter and lies before the current read index. It then lays out the nick and reply with
 * a temporarily scaled paint. findNoteIndex finds the anchor line, and the shared paint's text
 * size is put back afterward, including when an exception is thrown.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.readerui.layer.HotNoteLayer;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.fileparse.TextLayoutImpl;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.PaintedLine;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.readengine.layout.TextMetrics;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.model.CommentInfo;

import java.util.List;

public class HotNoteProvider extends NetBookProvider {

    @Override
    public PageElementResult createElement(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop, LayoutFlags flags) {
        PageElementResult result = new PageElementResult();
        float defSize = -1f;

        try {

            // With the setting off the method returns null, which the manager treats as no result.
            if (AppConfig.ReaderSetting.getIntValue(1) == 1) {
                List<PageLine> lines = state.getLinesByKey(PaintedLine.class.getName());
                // One hot note per state: an already registered PaintedLine ends the pass.
                if (lines != null && lines.size() > 0) {
                    return result;
                }

                BookInfo bookInfo = state.subParser.getBook();
                if (bookInfo != null) {

                    CommentInfo commentInfo = ChapterDbHandler.getInstance().getBestComment(String.valueOf(bookInfo.getBookNetId()), state.chapterIndex);
                    if (commentInfo == null) {
                        return result;
                    }

                    if (commentInfo.getEndCid() != state.chapterIndex
                            || TextUtils.isEmpty(commentInfo.getReplyContent())) {
                        return result;
                    }


                    //最佳点评的位置需在当前读取位置之前
                    if (!(state.getCurrentIndex() > commentInfo.getParagraphOffset()) || TextUtils.isEmpty(commentInfo.getReplyContent())) {
                        return result;
                    }
                    TextLayoutImpl temp = new TextLayoutImpl();
                    temp.finished = true;

                    String txt = commentInfo.getNick();
                    if (!TextUtils.isEmpty(txt)) {
                        // Nicks longer than five characters keep their first four plus an
                        // ellipsis, so "abcdefg" becomes "abcd…"; shorter nicks stay whole.
                        txt = commentInfo.getNick().length() > 5 ?
                                txt.substring(0, 4) + "…" : txt;
                        temp.text = txt + "：" + commentInfo.getReplyContent();
                    } else {
                        temp.text = commentInfo.getReplyContent();
                    }

                    // Runs before the paint is scaled, so the anchor line's spacing uses the
                    // normal text size.
                    int index = findNoteIndex(textPaint, state, commentInfo.getParagraphOffset());
                    if (index >= 0 && index < state.getLines().size()) {

                        DisplayUtils.getDensity();

                        defSize = textPaint.getTextSize();
                        textPaint.setTextSize(HotNoteLayer.scaleTextSize(defSize));

                        // Reserved width is the icon width scaled by the ratio of current to
                        // default font size, plus half the text size. Example: icon 40, size 30
                        // and default 20 give 40 * 30 / 20 + 15 = 75.
                        int width = (int) ((int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.hot_note_icon_width)
                                * textPaint.getTextSize() / ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.hotnote_default_font_size)
                                + textPaint.getTextSize() * 0.5);

                        // Layout starts two scaled text sizes above firstLineTop.
                        TextLayout.layoutTextFull(temp, (int) (firstLineTop - HotNoteLayer.toScaledDimen(textPaint.getTextSize()) * 2), height, textPaint, true, width);
                        // Only two lines are shown: with three or more, the second line's last
                        // character is swapped for an ellipsis.
                        if (temp.getLines().size() > 2) {
                            PageLine last = temp.getLines().get(1);
                            String newline = last.getText().substring(0, Math.max(0, last.getText().length() - 1)) + "…";
                            last.setText(newline);
                        }

                        DisplayUtils.getDensity();

                        PageLine insertRefLine = state.getLines().get(index);

                        PageLine firstLines = temp.getLines().get(0);
                        firstLines.setLineSpace(TextMetrics.lineHeight(textPaint));

                        // Height counts a title line, plus one normal line when the note wraps; it
                        // is measured while the paint is still scaled.
                        int orignalHeight = 0;
                        if (temp.getLines().size() == 1) {
                            orignalHeight += (int) (TextMetrics.titleLineHeight(textPaint));
                        } else if (temp.getLines().size() >= 2) {
                            orignalHeight += (int) ((int) TextMetrics.lineHeight(textPaint) + TextMetrics.titleLineHeight(textPaint));
                        }

                        // Restores the shared paint before it is handed to the new line and to
                        // later providers.
                        textPaint.setTextSize(defSize);

                        PaintedLine paintedLine = new PaintedLine(temp.text, orignalHeight + HotNoteLayer.PADDING);
                        paintedLine.setLayoutContext(temp);
                        paintedLine.setPaint(textPaint);
                        paintedLine.setPageInfo(commentInfo);
                        paintedLine.setColorHigh(insertRefLine.getColorHigh());
                        paintedLine.setMode(110);
                        paintedLine.setColorLow(insertRefLine.getColorLow());

                        if (flags != null) {
                            flags.setRefreshed(true);
                            flags.updateMinIndex(index);
                        }

                        // Placed after the anchor line, so the insert index is index + 1 while
                        // realignment starts at the anchor itself.
                        state.insertLine(index + 1, paintedLine);

                        state.addLineByKey(PaintedLine.class.getName(), paintedLine);
                        result.setInsertIndex(index + 1);
                        result.addElement(paintedLine);
                    }
                }
            } else {
                result = null;
            }

        } catch (Exception e) {
            // defSize stays -1 until just before scaling, so the size is restored only once it has
            // been captured.
            if (defSize >= 0) {
                textPaint.setTextSize(defSize);
            }
            MonitorLog.error("HotNoteProvider", e.toString());
        }
        return result;
    }

    /**
     * Returns the position of the first line that is sound-on, not in text mode and whose font
     * size equals pos, or -1 if none matches. The matching line also gets its line space reset
     * from the given paint.
     */
    private int findNoteIndex(Paint paint, ParseState state, int pos) {
        int index = 0;
        boolean found = false;
        for (PageLine line : state.getLines()) {
            if (line.isSoundOn() && !line.isTextMode() && pos == line.getFontSize()) {
                line.setLineSpace(TextMetrics.lineHeight(paint));
                found = true;
                break;
            }
            index++;
        }
        return found ? index : -1;
    }
}

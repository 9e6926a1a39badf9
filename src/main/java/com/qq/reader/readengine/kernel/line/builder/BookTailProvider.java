/*
 * Inserts a single HeadPage4KapaiLine segment near the start of a chapter when the loaded book
 * carries tail info with a page layout. isApplicable narrows the base rule to chapter 1, or to
 * chapter 0 when the state is at its start. createElement places the line after any author
 * signature lines. It registers the line under its class name, and later passes check that
 * registry, so the line is added once.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.AuthorSignatureLine;
import com.qq.reader.readengine.kernel.line.HeadPage4KapaiLine;
import com.qq.reader.readengine.model.IBook;

import java.util.ArrayList;
import java.util.List;

public class BookTailProvider extends NetBookProvider {

    @Override
    public boolean isApplicable(ParseState state) {
        // Overrides the base rule, under which chapter 0 never qualifies; here it qualifies only
        // when the state is at its start.
        return state.chapterIndex == 1 || (state.chapterIndex == 0 && state.isAtStart());
    }

    @Override
    public PageElementResult createElement(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop, LayoutFlags flags) {
        PageElementResult result = new PageElementResult();

        if (state.subParser != null && state.subParser.getBook() != null) {
            IBook ibook = (IBook) state.subParser.getBook();
            //尾页
            if (ibook.getBookTailInfo() != null) {
                List<PageLine> firstLs = state.getLinesByKey(HeadPage4KapaiLine.class.getName());
                // Skips when a line of this kind is already registered, so running the pass again
                // never adds a second one.
                if (!(firstLs != null && firstLs.size() > 0)) {

                    if (ibook.getBookTailInfo().getPageLayout() != null) {
                        // Segment 1 plus one per signature line. With two AuthorSignatureLine
                        // entries the new segment goes in at 3, right after them.
                        int cindex = 1;
                        List<PageLine> tailTagLines = state.getLinesByKey(AuthorSignatureLine.class.getName());
                        if (tailTagLines != null && tailTagLines.size() > 0) {
                            cindex += tailTagLines.size();
                        }

                        HeadPage4KapaiLine kapaiLine = new HeadPage4KapaiLine("");

                        kapaiLine.setColorHigh(new float[]{0, 0});
                        kapaiLine.setColorLow(new float[]{0, 0, 0});
                        kapaiLine.setTimestamps(new long[]{0, 0});

                        List<PageLine> par = new ArrayList<>();
                        par.add(kapaiLine);
                        state.insertSegment(cindex, par);

                        state.addLineByKey(HeadPage4KapaiLine.class.getName(), kapaiLine);
                        result.addElement(kapaiLine);
                        result.setInsertIndex(cindex);

                        kapaiLine.setBook(ibook);
                    }
                }
            }
        }

        return result;
    }
}

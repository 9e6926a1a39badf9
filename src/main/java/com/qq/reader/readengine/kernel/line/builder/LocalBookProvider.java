/*
 * Adds one LocalBookFreeLine segment after the current page when the import manager has matched a
 * local book. isApplicable needs chapter 0 and a match type above zero. createElement checks the
 * registry so the line is inserted once, and copies colors from the segment's first line. It
 * leaves LayoutFlags untouched, so it requests no realignment.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.module.readpage.business.importlocalbook.manager.LocalBookImportManager;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.LocalBookFreeLine;

import java.util.ArrayList;
import java.util.List;

public class LocalBookProvider implements PageElementProvider {
    @Override
    public boolean isApplicable(ParseState state) {
        return state != null && state.chapterIndex == 0
                && LocalBookImportManager.getInstance().getMatchInfo() != null
                && LocalBookImportManager.getInstance().getMatchInfo().getType() > 0;
    }

    @Override
    public PageElementResult createElement(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop, LayoutFlags flags) {
        PageElementResult result = new PageElementResult();

        if (state.subParser != null && state.subParser.getBook() != null) {

            //已存在
            boolean exis=false;

            List<PageLine> lines = state.getLinesByKey(LocalBookFreeLine.class.getName());
            if (lines != null && lines.size() > 0) {
                exis=true;
            }
            // allLineCount is a segment index here; -1 means there is no page data yet, so nothing
            // is inserted.
            if (!exis&&allLineCount >= 0) {

                FileParser subParser = state.subParser;

                int cindex = -1;

                // End line index of that segment; the reported insert index is the line right
                // after it.
                cindex = subParser.getCurrentState().getSegment(allLineCount).getEnd();

                if (cindex >= 0) {
                    if (LocalBookImportManager.getInstance().getMatchInfo() != null &&
                            LocalBookImportManager.getInstance().getMatchInfo().getType() > 0) {
                        // The segment's first line supplies color and timestamps; defaults are
                        // used when it is null.
                        PageLine emptyAd = state.getLine(state.getSegment(allLineCount).getStart());


                        LocalBookFreeLine localAdvLine = new LocalBookFreeLine("");

                        localAdvLine.setColorHigh(new float[]{0, 0});
                        float[] color = emptyAd != null ? emptyAd.getColorLow() : new float[]{0, 0, 0};
                        localAdvLine.setColorLow(color);
                        localAdvLine.setTimestamps(emptyAd != null ? emptyAd.getTimestamps() : new long[]{0, 0});

                        List<PageLine> sls = new ArrayList<>();
                        sls.add(localAdvLine);
                        // The new segment follows segment allLineCount, and registering it under
                        // its key is what blocks repeats.
                        state.insertSegment(allLineCount + 1, sls);

                        state.addLineByKey(LocalBookFreeLine.class.getName(), localAdvLine);
                        result.addElement(localAdvLine);
                        result.setInsertIndex(cindex + 1);
                    }
                }
            }
        }
        return result;
    }
}

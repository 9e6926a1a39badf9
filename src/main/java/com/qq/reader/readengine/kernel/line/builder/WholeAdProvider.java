/*
 * Inserts a full GDT ad line as a new segment after the current page whenever the "whole" ad
 * position reports a new load. isApplicable accepts each load count once and remembers it.
 * createElement needs page data and places the ad after segment allLineCount, with colors from
 * that segment's first line. It registers the line and binds the book to it, but does not set
 * LayoutFlags.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.module.readpage.business.gdt.GdtAdManager;
import com.qq.reader.module.readpage.business.gdt.position.AdPosition;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.GDTAdvLine;
import com.qq.reader.readengine.model.IBook;

import java.util.ArrayList;
import java.util.List;

public class WholeAdProvider implements PageElementProvider {

    /**
     * Last accepted load count of the whole position; -1 before any.
     */
    int lastAdId = -1;


    @Override
    public boolean isApplicable(ParseState state) {

        if (state != null) {
            // 取位置信息
            AdPosition pos = GdtAdManager.getInstance().getPosition("whole");
            if (pos != null && pos.canShow() && pos.isReady()) {
                //排除加载不变状态
                if (lastAdId != pos.getLoadState().getLoadCount()) {
                    lastAdId = pos.getLoadState().getLoadCount();
                    return true;
                }

            }

        }

        return false;
    }

    @Override
    public PageElementResult createElement(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop, LayoutFlags flags) {
        PageElementResult result = new PageElementResult();

        // There is no registry check, so only the load-count gate in isApplicable limits repeats.
        if (state.subParser == null || state.subParser.getBook() == null ||
                allLineCount < 0) {
            //allLineCount -1 此次编排前无页面数据
            return result;
        }

        FileParser subParser = state.subParser;
        //广告位置
        int cindex = subParser.getCurrentState().getSegment(allLineCount).getEnd();

        if (cindex >= 0) {
            AdPosition pos = GdtAdManager.getInstance().getPosition("whole");
            if (pos != null && pos.isReady()) {

                // Defaults replace color and timestamps when the segment's first line is null.
                PageLine emptyAd = state.getLine(state.getSegment(allLineCount).getStart());

                GDTAdvLine adLine = new GDTAdvLine("");

                adLine.setColorHigh(new float[]{0, 0});
                float[] color = emptyAd != null ? emptyAd.getColorLow() : new float[]{0, 0, 0};
                adLine.setColorLow(color);
                adLine.setTimestamps(emptyAd != null ? emptyAd.getTimestamps() : new long[]{0, 0});

                List<PageLine> par = new ArrayList<>();
                par.add(adLine);
                state.insertSegment(allLineCount + 1, par);

                state.addLineByKey(GDTAdvLine.class.getName(), adLine);
                result.addElement(adLine);

                result.setInsertIndex(cindex + 1);

                adLine.setBook((IBook) subParser.getBook());

            }
        }

        return result;
    }

}

/*
 * Places a GDT bottom banner line on the lowest line of a page that leaves enough room beneath it,
 * unless the page ends the book. isApplicable gates on the "bottom" ad position and on a new load
 * count. createElement finds the page's last line from the segment after allLineCount and marks
 * the position active for end pages. On other pages it searches upward for space and inserts the
 * ad line. It reports the insertion to the shared LayoutFlags so the manager realigns from just
 * above it.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;
import android.view.Gravity;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.readpage.business.gdt.GdtAdManager;
import com.qq.reader.module.readpage.business.gdt.position.AdPosition;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.GDTAdvBottomLine;

public class BottomAdProvider implements PageElementProvider {

    /**
     * Load count of the bottom position at the last accepted check; -1 until one is seen.
     */
    int lastAdId = -1;

    @Override
    public boolean isApplicable(ParseState state) {

        if (state != null) {
            // 取位置信息
            AdPosition pos = GdtAdManager.getInstance().getPosition("bottom");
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

        if (state.subParser == null || state.subParser.getBook() == null ||
                allLineCount < 0) {
            //allLineCount -1 此次编排前无页面数据
            return result;
        }

        FileParser subParser = state.subParser;

        boolean isEndPageOfBook = false;

        // allLineCount is a segment index. The scan below walks back from the end of the next
        // segment to the start of the current one, and any line whose mode lies strictly between 1
        // and 2000 marks an end page.
        if (allLineCount + 1 < subParser.getCurrentState().getSegmentCount()) {
            //当前页不是最后一页

            int lastLineIndex = state.getSegment(allLineCount + 1).getEnd();

            int hPos = state.getSegment(allLineCount).getStart();

            while (true) {
                if (lastLineIndex < hPos) {
                    isEndPageOfBook = false;
                    break;
                }

                if (state.getLine(lastLineIndex).getMode() > 1 &&
                        state.getLine(lastLineIndex).getMode() < 2000) {
                    isEndPageOfBook = true;
                    break;
                }

                lastLineIndex--;
            }

            // From here on allLineCount holds the last line index of the next segment, where the
            // space search starts.
            allLineCount = subParser.getCurrentState().getSegment(allLineCount + 1).getEnd();
        } else {
            isEndPageOfBook = true;//全书结束页
            allLineCount = -1;
        }

        AdPosition pos = GdtAdManager.getInstance().getPosition("bottom");
        if (pos != null) {
            // End pages hand the bottom position over as active and get no inline ad; other pages
            // clear the flag first.
            if (isEndPageOfBook) {
                pos.setActive(true);
                return result;
            }
            pos.setActive(false);
        }
        if (allLineCount <= 0) {
            return result;
        }

        int lineIndex = -1;
        for (int i = allLineCount; i > 0; i--) {

            int heightOffset = height - state.getLine(i).getBottom();

            int nAdvertLineHeight = (int) ReaderApplication.getApplicationImp()
                    .getResources().getDimension(R.dimen.readerpage_gdt_adv_bottom_line_height);

            // 剩余高度需大于广告行高度
            if (heightOffset > nAdvertLineHeight) {
                lineIndex = i;
                break;
            }
        }

        if (lineIndex < 0) {
            return result;
        }

        if (pos != null && pos.isReady()) {
            // Colors and timestamps come from the line the ad displaces; defaults are used if it
            // is null.
            PageLine emptyAd = state.getLine(lineIndex);
            GDTAdvBottomLine adLine = new GDTAdvBottomLine("");
            adLine.setGravity(Gravity.BOTTOM);
            adLine.setColorHigh(new float[]{0, 0});
            float[] color = emptyAd != null ? emptyAd.getColorLow() : new float[]{0, 0, 0};
            adLine.setColorLow(color);
            adLine.setTimestamps(emptyAd != null ? emptyAd.getTimestamps() : new long[]{0, 0});

            // The ad takes index lineIndex and the found line moves down by one.
            state.insertLine(lineIndex, adLine);

            state.addLineByKey(GDTAdvBottomLine.class.getName(), adLine);
            result.addElement(adLine);

            result.setInsertIndex(lineIndex);

            if (flags != null) {
                flags.setRefreshed(true);
                // Realignment starts one line above the insertion.
                flags.updateMinIndex(lineIndex - 1);
            }
        }

        return result;
    }
}

/*
 * Holds one decoded chunk of a file during paging: the raw buffer, the decoded text and the byte
 * position where the text starts in the file. It also keeps the lines laid out from that text and
 * the segments that group those lines. Subclasses parse into it and copy it. The methods here edit
 * lines and segments together and turn line char positions into file byte offsets.
 * updateBoundaries sets page buffer positions only once markTailParagraph has chosen a head line,
 * so that call must come before recalculateOffsets.
 */
package com.qq.reader.readengine.fileparse;

import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.paged.IndexRange;
import com.qq.reader.readengine.model.LineQueue;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ParseState {
    public String text;
    public boolean textChanged;
    public byte[] buffer;
    public int byteLength;
    /**
     * Byte offset in the file where text begins; recalculateOffsets counts every line's offset
     * from here.
     */
    public long bytePosition;
    public TextPosition startPosition;
    public int cursor;
    public int chapterIndex;
    /**
     * Ranges of line indices, ordered by start; each also carries the byte offset of its first
     * line.
     */
    public List<IndexRange> segments;
    public boolean finished;
    /**
     * Parser that produced this state; MultiFileParser adopts it as its inner parser in
     * restoreFromState.
     */
    public FileParser subParser;

    public static int DEFAULT_BUFFER_SIZE = 8192;

    private int currentIndex;
    private boolean loaded;
    /**
     * Groups of lines under a string key; each bucket is created on its first add and handed out
     * live.
     */
    private Map<String, List<PageLine>> linesByKey;
    private List<PageLine> lines;
    private LineQueue pageBuffer;

    public ParseState() {
        this.text = "";
        this.textChanged = false;
        this.startPosition = null;
        this.segments = new ArrayList<IndexRange>();
        this.currentIndex = 0;
        this.loaded = false;
        this.linesByKey = new HashMap<String, List<PageLine>>();
        this.lines = new ArrayList<PageLine>();
        this.pageBuffer = new LineQueue();
    }

    public abstract void parseInto(FileParser inp, boolean readFullChapter, int limit);

    public abstract int getBlockCount();

    public abstract ParseState copy();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public void allocateBuffer(int size) {
        this.buffer = new byte[size];
    }

    public boolean isAtStart() {
        return this.bytePosition == 0L;
    }

    public PageLine getLine(final int index) {
        return this.lines.get(index);
    }

    public List<PageLine> getLines() {
        return this.lines;
    }

    public void addLine(final PageLine line) {
        this.lines.add(line);
    }

    public void setLine(final int index, final PageLine line) {
        this.lines.set(index, line);
    }

    public void insertLine(final int index, final PageLine line) {
        this.lines.add(index, line);
    }

    public void insertLines(final int index, final List<PageLine> lineList) {
        this.lines.addAll(index, lineList);
    }

    public int getLineCount() {
        return this.lines.size();
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setCurrentIndex(final int index) {
        this.currentIndex = index;
    }

    /**
     * Removes the last segment only when there are two or more, and returns its length; with one
     * segment or none it returns 0 and leaves the list as is.
     */
    private int popSegment() {
        int last = 0;
        final int count = this.segments.size();
        if (count > 1) {
            last = this.segments.remove(count - 1).getLength();
            int index = last;
            while (index-- > 0 && this.getBlockCount() >= 1) {
            }
        }

        return last;
    }

    /**
     * Cuts text at the char index in element 1 of the last line's getColorLow(); needs at least
     * one line.
     */
    private String getTextBeforeLastLine() {
        final int lineCount = this.lines.size();
        final int cut = (int) this.lines.get(lineCount - 1).getColorLow()[1];
        return this.text.substring(0, cut);
    }

    /**
     * When a segment was popped, shortens text to end before the last line and sets byteLength to
     * that text's size in encoding. When nothing was popped, returns byteLength untouched. If
     * encoding fails, the error is logged, text and byteLength keep their values and 0 is
     * returned.
     */
    public int removeFootRest(final String encoding) {
        int textByteLength;
        if (this.popSegment() == 0) {
            textByteLength = this.byteLength;
        } else {
            final String chunk = this.getTextBeforeLastLine();
            textByteLength = 0;
            try {
                textByteLength = chunk.getBytes(encoding).length;
                this.byteLength = textByteLength;
                this.text = chunk;
            } catch (UnsupportedEncodingException ex) {
                MonitorLog.error("removeFootRest:", ex.toString());
            } catch (Exception ex2) {
                MonitorLog.error("removeFootRest:", ex2.toString());
            }
        }
        return textByteLength;
    }

    /**
     * Treats element 0 of each line's getColorLow() as the char index where that line starts in
     * text. The first line gets bytePosition, and each later line adds the encoded size of the
     * text since the previous line's start. With bytePosition 1000, UTF-8, and lines starting at
     * chars 0 and 5 where those chars are "ab中cd", the second line starts at byte 1007.
     */
    public void recalculateOffsets(final String encoding) {
        int segmentIdx = 0;
        long currentOffset = this.bytePosition;

        final List<IndexRange> segmentList = this.segments;
        final int segmentCount = segmentList.size();
        IndexRange currentSegment = segmentCount > segmentIdx ? segmentList.get(0) : null;

        final List<PageLine> lines = this.lines;
        final int lineCount = lines.size();
        int previousHigh = -1;

        for (int i = 0; i < lineCount; ++i) {
            final PageLine line = lines.get(i);
            final String lineText = line.getText();
            final int high = (int) line.getColorLow()[0];
            final long[] timestamps = new long[Math.max(2, lineText.length())];

            if (previousHigh >= 0) {
                String gap = this.text.substring(previousHigh, high);
                currentOffset += EncodingUtils.getBytes(gap, encoding).length;
            }

            timestamps[0] = currentOffset;
            int extraLen = 0;
            // For local-mode lines, the second offset also skips the bytes of the first
            // lineText.length() - 1 chars of the line.
            if (line.isLocalMode() && lineText.length() > 1) {
                String paddedSegment = this.text.substring(high, high + lineText.length() - 1);
                extraLen = EncodingUtils.getBytes(paddedSegment, encoding).length;
            }
            timestamps[1] = extraLen + currentOffset;
            line.setTimestamps(timestamps);
            // Segment offsets are set in list order, one per matching line, which relies on
            // segment starts being ascending line indices.
            if (currentSegment != null && currentSegment.getStart() == i) {
                currentSegment.setOffset(timestamps[0]);
                ++segmentIdx;
                if (segmentIdx < segmentCount) {
                    currentSegment = segmentList.get(segmentIdx);
                }
            }

            previousHigh = high;
        }

        updateBoundaries();
    }

    /**
     * Adds lineGroup as a new segment just before segment insertIndex, with its lines placed at
     * that segment's first line, or at the end of lines when insertIndex equals the segment count;
     * a larger insertIndex makes the final List.add throw. Later segments shift by the group size:
     * with segments 0-4 and 5-9, inserting three lines at index 1 gives 0-4, 5-7 and 8-12. The new
     * range has cursor -1 and offset 0 until recalculateOffsets runs.
     */
    public void insertSegment(final int insertIndex, final List<PageLine> lineGroup) {
        if (insertIndex >= 0 && lineGroup != null && lineGroup.size() != 0) {
            final int groupSize = lineGroup.size();
            int segStart;
            int segEnd;
            if (insertIndex < this.segments.size()) {
                segStart = this.segments.get(insertIndex).getStart();
                segEnd = segStart + groupSize - 1;
            } else {
                segStart = this.getLineCount();
                segEnd = segStart + groupSize - 1;
            }

            final IndexRange newRange = new IndexRange();
            newRange.setStart(segStart);
            newRange.setEnd(segEnd);
            newRange.setCursor(-1);
            newRange.setComplete(true);
            newRange.setOffset(0L);
            this.lines.addAll(segStart, lineGroup);

            for (int i = insertIndex; i < this.segments.size(); ++i) {
                final IndexRange seg = this.segments.get(i);
                final int s = seg.getStart();
                final int e = seg.getEnd();
                seg.setStart(s + groupSize);
                seg.setEnd(e + groupSize);
            }

            this.segments.add(insertIndex, newRange);
        }
    }

    public int getSegmentCount() {
        return this.segments.size();
    }

    public IndexRange getSegment(final int index) {
        return this.segments.get(index);
    }

    /**
     * Looks only at the second-to-last line and needs two lines or more. When that line is
     * auto-reading, walks back through the run of auto-reading lines before it, joining their
     * text in reading order. That line becomes the head line, and the earliest line of
     * the run becomes the tail line.
     */
    public void markTailParagraph() {
        final int total = this.lines.size();
        if (total >= 2) {
            final int last = total - 2;
            PageLine line = this.lines.get(last);
            if (line.isAutoReading()) {
                line.setFullScreen(true);
                this.pageBuffer.setHeadLine(line);
                final StringBuilder merged = new StringBuilder();

                for (int j = last - 1; j >= -1; --j) {
                    merged.insert(0, line.getText());
                    if (j == -1) {
                        line.setHasShadow(true);
                        this.pageBuffer.setText(merged.toString().trim());
                        this.pageBuffer.setTailLine(line);
                        return;
                    }

                    final PageLine nextLine = this.lines.get(j);
                    if (!nextLine.isAutoReading()) {
                        line.setHasShadow(true);
                        this.pageBuffer.setText(merged.toString().trim());
                        this.pageBuffer.setTailLine(line);
                        return;
                    }
                    line = nextLine;
                }
            }
        }
    }

    /**
     * Does nothing without a head line; otherwise it needs a tail line too, and both lines need
     * timestamps. The head position takes the head line's second offset and the tail position the
     * tail line's first offset, each using the line's getFontSize() as char offset.
     */
    private void updateBoundaries() {
        final PageLine first = this.pageBuffer.getHeadLine();
        if (first != null) {
            final TextPosition head = new TextPosition();
            head.setChapterOffset(this.chapterIndex, first.getTimestamps()[1]);
            head.setCharOffset(first.getFontSize());
            this.pageBuffer.setHeadPosition(head);
            final PageLine last = this.pageBuffer.getTailLine();
            final TextPosition tail = new TextPosition();
            tail.setChapterOffset(this.chapterIndex, last.getTimestamps()[0]);
            tail.setCharOffset(last.getFontSize());
            this.pageBuffer.setTailPosition(tail);
        }
    }

    public LineQueue getPageBuffer() {
        return this.pageBuffer;
    }

    public void addLinesByKey(final String key, final List<PageLine> group) {
        List<PageLine> bucket = this.linesByKey.get(key);
        if (bucket == null) {
            bucket = new ArrayList<PageLine>();
            this.linesByKey.put(key, bucket);
        }
        bucket.addAll(group);
    }

    public void addLineByKey(final String key, final PageLine line) {
        List<PageLine> bucket = this.linesByKey.get(key);
        if (bucket == null) {
            bucket = new ArrayList<PageLine>();
            this.linesByKey.put(key, bucket);
        }
        bucket.add(line);
    }

    /**
     * Returns null for a key that was never added.
     */
    public List<PageLine> getLinesByKey(final String key) {
        return this.linesByKey.get(key);
    }

}

package com.qq.reader.readengine.kernel.paged;

import android.text.TextPaint;

import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.LayoutEngine;
import com.qq.reader.readengine.kernel.PageCounter;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.page.PageStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import format.epub.view.TextElementArea;
import format.epub.view.TextControlElement;

/**
 * Lays out a text book block by block and pages through it. The parser reads a block of the file
 * (a ParseState), TextLayout breaks it into lines and page ranges at the drawer's content size,
 * and each range becomes a PageList holding one PageItem a line. Pages are kept for the blocks
 * laid out around the reading place; turning past either end lays out the block beyond it.
 * As in the EPUB layout, getPageCount turns to the next page and getPageIndex to the previous
 * one, both answering 0 within the laid-out pages, 1 after laying out another block, 3 at the
 * book's edge and 7 without a book; getFirstPage is the page shown and getLastPage the current
 * one.
 */
public class PageController extends LayoutEngine {

    private static final String TAG = "PageController";

    /** A laid-out page: its lines and the byte span of the file it shows. */
    private static class Page {
        final PageList lines;
        final ParseState state;
        final long start;
        long end;

        Page(PageList lines, ParseState state, long start) {
            this.lines = lines;
            this.state = state;
            this.start = start;
        }
    }

    private FileParser parser;
    private PageStyle pageStyle;
    private final List<Page> pages = new ArrayList<Page>();
    private int pageIndex;
    private Page displayPage;
    private boolean busy;
    private boolean reloading;
    /** Page to open at after the next layout, used when the place is not kept. */
    private int startPage;
    /** Whether the next layout keeps the current place instead of opening at startPage. */
    private boolean keepPlace = true;

    public void setPageDrawer(PageStyle pageStyle) {
        this.pageStyle = pageStyle;
    }

    @Override
    public void loadBook(BaseFileParser fileParser) {
        if (fileParser != this.parser) {
            this.parser = (FileParser) fileParser;
            clearCache();
        }
    }

    /**
     * Takes the book and where the next layout opens: at the current place when last is true,
     * else at page start of the block.
     */
    public void loadChapter(BaseFileParser book, int start, boolean last) {
        loadBook(book);
        this.startPage = start;
        this.keepPlace = last;
    }

    public boolean isReady() {
        return !this.pages.isEmpty();
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setReloading(boolean reloading) {
        this.reloading = reloading;
    }

    public boolean isReloading() {
        return this.reloading;
    }

    /** Lays the pages out again from the blocks already read. */
    public void refreshPage(boolean last) {
        this.keepPlace = this.keepPlace || last;
        relayout(false);
    }

    /** Reads the block at the current place again and lays it out. */
    public void reloadPage(boolean last) {
        this.keepPlace = this.keepPlace || last;
        relayout(true);
    }

    /** Forgets the page shown before the current one. */
    public void reset() {
        this.displayPage = null;
        this.busy = false;
    }

    /** The place the next layout opens at, kept until then. */
    public void setPosition(TextPosition position) {
        this.currentPosition.copyFrom(position);
        this.keepPlace = true;
    }

    /**
     * Reads the block holding the position and opens on the page holding it. The position's
     * chapter offset is a byte offset in the file.
     */
    public boolean loadPosition(TextPosition position, boolean updateStack) {
        if (this.parser == null) {
            return false;
        }
        this.currentPosition.copyFrom(position);
        this.keepPlace = true;
        return relayout(true);
    }

    private boolean relayout(boolean readAgain) {
        if (this.parser == null || this.pageStyle == null) {
            return false;
        }
        long place = this.keepPlace || this.pages.isEmpty()
                ? this.currentPosition.getOffset() : this.pages.get(0).start;
        List<ParseState> states = new ArrayList<ParseState>();
        if (readAgain || this.pages.isEmpty()) {
            TextPosition at = new TextPosition();
            at.setChapterOffset(this.currentPosition.getChapterIndex(), place);
            if (!this.parser.seekPosition(at) || this.parser.getCurrentState() == null) {
                return false;
            }
            states.add(this.parser.getCurrentState());
        } else {
            for (Page page : this.pages) {
                if (!states.contains(page.state)) {
                    states.add(page.state);
                }
            }
        }
        this.pages.clear();
        for (ParseState state : states) {
            this.pages.addAll(layoutBlock(state, -1));
        }
        if (this.pages.isEmpty()) {
            return false;
        }
        this.pageIndex = this.keepPlace ? findPage(place)
                : Math.max(0, Math.min(this.startPage, this.pages.size() - 1));
        this.keepPlace = true;
        this.displayPage = null;
        updatePosition();
        return true;
    }

    /** The last page starting at or before the offset. */
    private int findPage(long offset) {
        int index = 0;
        for (int i = 0; i < this.pages.size(); i++) {
            if (this.pages.get(i).start <= offset) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Lays one block out at the drawer's content size into pages. With limit at 0 or above, only
     * the text before that file offset is laid out.
     */
    private List<Page> layoutBlock(ParseState block, long limit) {
        List<Page> result = new ArrayList<Page>();
        ParseState state = block.copy();
        if (limit >= 0 && state.bytePosition + state.byteLength > limit) {
            state.byteLength = (int) (limit - state.bytePosition);
            state.parseInto(this.parser, false, state.byteLength);
        }
        if (state.byteLength <= 0 || state.text.length() == 0) {
            return result;
        }
        this.busy = true;
        try {
            TextPaint paint = this.pageStyle.getPaint();
            TextLayout.layoutText(state, this.pageStyle.getContentWidth(), this.pageStyle.getContentHeight(), paint);
            state.recalculateOffsets(this.parser.getBookModel().getEncodingStr());
            long blockEnd = state.bytePosition + state.byteLength;
            for (IndexRange range : state.segments) {
                if (range.getEnd() < range.getStart() || range.getStart() >= state.getLineCount()) {
                    continue;
                }
                PageList lines = new PageList();
                for (int i = range.getStart(); i <= range.getEnd() && i < state.getLineCount(); i++) {
                    lines.addPage(newLine(state, state.getLine(i)));
                }
                Page page = new Page(lines, state, state.getLine(range.getStart()).getTimestamps()[0]);
                if (!result.isEmpty()) {
                    result.get(result.size() - 1).end = page.start;
                }
                page.end = blockEnd;
                result.add(page);
            }
        } finally {
            this.busy = false;
        }
        return result;
    }

    /**
     * A page line with one area for each character it places.
     */
    private PageItem newLine(ParseState state, PageLine line) {
        PageItem item = new PageItem(state, line, state.chapterIndex);
        String text = line.getText();
        int count = Math.max(text.length(), line.getColorHigh().length / 2);
        String encoding = this.parser.getBookModel().getEncodingStr();
        long offset = line.getTimestamps() != null ? line.getTimestamps()[0] : 0;
        for (int i = 0; i < count; i++) {
            char ch = i < text.length() ? text.charAt(i) : ' ';
            TextElementArea area = new TextElementArea(new TextControlElement(ch, ch == '\r' || ch == '\n'));
            // Each character knows its byte offset in the book, as read aloud's chunks do.
            TextPosition at = new TextPosition();
            at.setCharOffset(offset);
            area.setStartPosition(at);
            item.getLines().add(area);
            try {
                offset += String.valueOf(ch).getBytes(encoding).length;
            } catch (Exception e) {
                offset++;
            }
        }
        return item;
    }

    private Page current() {
        return this.pages.isEmpty() ? null : this.pages.get(this.pageIndex);
    }

    private void updatePosition() {
        Page page = current();
        if (page != null) {
            this.currentPosition = new TextPosition();
            this.currentPosition.setChapterOffset(page.state.chapterIndex, page.start);
            page.lines.progress = getProgress().floatValue();
            page.lines.setCurrentIndex(this.pageIndex);
            page.lines.setLoaded(true);
        }
    }

    /** Turns to the next page. */
    @Override
    public int getPageCount() {
        if (this.parser == null) {
            // no text (a chapter not bought): the turn goes past it
            notifyChapterEnd(null);
            return 7;
        }
        Page page = current();
        if (page == null) {
            return 3;
        }
        this.displayPage = page;
        if (this.pageIndex < this.pages.size() - 1) {
            this.pageIndex++;
            updatePosition();
            return 0;
        }
        List<Page> next = readBlockAfter(page);
        if (next.isEmpty()) {
            notifyChapterEnd(page.lines);
            return 3;
        }
        this.pages.clear();
        this.pages.addAll(next);
        this.pageIndex = 0;
        updatePosition();
        return 1;
    }

    /** Turns to the previous page. */
    @Override
    public int getPageIndex() {
        if (this.parser == null) {
            notifyChapterStart(null);
            return 7;
        }
        Page page = current();
        if (page == null) {
            return 3;
        }
        this.displayPage = page;
        if (this.pageIndex > 0) {
            this.pageIndex--;
            updatePosition();
            return 0;
        }
        List<Page> previous = readBlocksBefore(this.pages.get(0));
        if (previous.isEmpty()) {
            notifyChapterStart(page.lines);
            return 3;
        }
        this.pages.clear();
        this.pages.addAll(previous);
        this.pageIndex = this.pages.size() - 1;
        updatePosition();
        return 1;
    }

    private List<Page> readBlockAfter(Page last) {
        List<Page> result = new ArrayList<Page>();
        ParseState state = last.state;
        if (state.bytePosition + state.byteLength >= this.parser.getFileLength()) {
            return result;
        }
        TextPosition at = new TextPosition();
        at.setChapterOffset(state.chapterIndex, state.bytePosition + state.byteLength);
        if (this.parser.seekPosition(at) && this.parser.getCurrentState() != null) {
            result.addAll(layoutBlock(this.parser.getCurrentState(), -1));
        }
        return result;
    }

    /**
     * Lays out the text before the first page: from about one block earlier, block by block, up
     * to the first page's start.
     */
    private List<Page> readBlocksBefore(Page first) {
        List<Page> result = new ArrayList<Page>();
        long end = first.start;
        if (end <= 0) {
            return result;
        }
        TextPosition at = new TextPosition();
        at.setChapterOffset(first.state.chapterIndex, Math.max(0, end - ParseState.DEFAULT_BUFFER_SIZE));
        if (!this.parser.seekPosition(at)) {
            return result;
        }
        try {
            ParseState state = this.parser.getCurrentState();
            while (state != null && state.bytePosition < end) {
                result.addAll(layoutBlock(state, end));
                if (state.bytePosition + state.byteLength >= end || !this.parser.readNext()) {
                    break;
                }
                state = this.parser.getCurrentState();
            }
        } catch (IOException e) {
            MonitorLog.error(TAG, e.toString());
        }
        return result;
    }

    @Override
    public int getPageIndexAt(float offset) {
        int height = this.pageStyle == null ? 0 : this.pageStyle.getContentHeight();
        if (height <= 0 || this.pages.isEmpty()) {
            return this.pageIndex;
        }
        return Math.min(this.pages.size() - 1, this.pageIndex + (int) (offset / height));
    }

    /** The line of the current page that the height offset falls on, -1 for none. */
    @Override
    public int getLineIndexAt(float offset) {
        Page page = current();
        if (page == null) {
            return -1;
        }
        for (int i = 0; i < page.lines.getPageCount(); i++) {
            PageLine line = page.lines.getPageItem(i).getLine();
            if (offset >= line.getParaSpace() && offset < line.getParaSpace() + line.getLineHeight()) {
                return i;
            }
        }
        return -1;
    }

    /** The areas of the current page's lines, as last drawn. */
    @Override
    public TextElementArea[] getPageLines(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= this.pages.size()) {
            return new TextElementArea[0];
        }
        List<TextElementArea> views = new ArrayList<TextElementArea>();
        PageList lines = this.pages.get(pageIndex).lines;
        for (int i = 0; i < lines.getPageCount(); i++) {
            views.addAll(lines.getPageItem(i).getLines());
        }
        return views.toArray(new TextElementArea[views.size()]);
    }

    @Override
    public TextPage getFirstPage() {
        return this.displayPage != null ? this.displayPage.lines : getLastPage();
    }

    @Override
    public TextPage getLastPage() {
        Page page = current();
        return page == null ? null : page.lines;
    }

    @Override
    public TextPosition findPageStart(TextPosition position) {
        TextPosition start = new TextPosition();
        for (Page page : this.pages) {
            if (page.start <= position.getOffset() && position.getOffset() < page.end) {
                start.setChapterOffset(page.state.chapterIndex, page.start);
                return start;
            }
        }
        return position;
    }

    @Override
    public void refresh() {
        this.displayPage = null;
    }

    @Override
    public TextPosition getStartPosition() {
        return this.currentPosition;
    }

    @Override
    public TextPosition getEndPosition() {
        TextPosition end = new TextPosition();
        Page page = current();
        if (page != null) {
            end.setChapterOffset(page.state.chapterIndex, page.end);
        }
        return end;
    }

    /** The book's text between two file offsets, as far as it is laid out. */
    @Override
    public String getRangeText(TextPosition start, TextPosition end) {
        StringBuilder text = new StringBuilder();
        String encoding = this.parser == null ? null : this.parser.getBookModel().getEncodingStr();
        List<ParseState> done = new ArrayList<ParseState>();
        for (Page page : this.pages) {
            ParseState state = page.state;
            if (done.contains(state)) {
                continue;
            }
            done.add(state);
            try {
                byte[] bytes = state.text.getBytes(encoding);
                int from = (int) Math.max(0, start.getOffset() - state.bytePosition);
                int to = (int) Math.min(bytes.length, end.getOffset() - state.bytePosition);
                if (from < to) {
                    text.append(new String(bytes, from, to - from, encoding));
                }
            } catch (Exception e) {
                MonitorLog.error(TAG, e.toString());
            }
        }
        return text.toString();
    }

    /** How far into the book the current page starts, from 0 to 1. */
    @Override
    public Double getProgress() {
        Page page = current();
        if (page == null || this.parser == null) {
            return 0.0;
        }
        if (this.parser.getFileCount() > 1) {
            return FileParser.computePercent(this.currentPosition, this.parser.getFileCount(), this.parser.getFileLength());
        }
        long length = this.parser.getFileLength();
        return length > 0 ? Math.min(1.0, (double) page.start / length) : 0.0;
    }

    @Override
    public TextPosition getPositionAt(double ratio) {
        return this.parser == null ? new TextPosition() : this.parser.getPositionByProgress(ratio);
    }

    /** Page numbers within the laid-out pages. */
    @Override
    public PageCounter getPageCounter() {
        if (current() == null) {
            return null;
        }
        this.pageCounter.set(this.pageIndex + 1, this.pages.size());
        return this.pageCounter;
    }

    /** The first text line of the current page. */
    @Override
    public String getChapterTitle() {
        Page page = current();
        if (page == null) {
            return "";
        }
        for (int i = 0; i < page.lines.getPageCount(); i++) {
            String text = page.lines.getPageItem(i).getTitle();
            if (text != null && text.trim().length() > 0) {
                return text.trim();
            }
        }
        return "";
    }

    @Override
    public boolean isLoaded() {
        return this.parser != null && !this.pages.isEmpty();
    }

    /** Lays the pages out again at the drawer's current size and text size. */
    @Override
    public void updateLayout() {
        refreshPage(true);
    }

    /** Whether the current page is the book's last. */
    @Override
    public boolean isAtEnd() {
        Page page = current();
        return page != null && this.pageIndex == this.pages.size() - 1
                && page.end >= this.parser.getFileLength();
    }

    public boolean hasContent() {
        return isLoaded();
    }

    @Override
    public void clearCache() {
        this.pages.clear();
        this.pageIndex = 0;
        this.displayPage = null;
    }

    /**
     * 0 when the range ends on the current page, -1 when it ends before it, 1 when it starts after
     * it; otherwise how much of the range, in percent, the pages up to this one cover.
     */
    @Override
    public int getRangeLength(TextPosition start, TextPosition end) {
        int compareStart = comparePosition(start);
        int compareEnd = comparePosition(end);
        if (compareEnd == 0) {
            return 0;
        }
        if (compareEnd < 0) {
            return -1;
        }
        if (compareStart > 0) {
            return 1;
        }
        long covered = getEndPosition().getOffset() - start.getOffset();
        long total = end.getOffset() - start.getOffset();
        return total <= 0 ? 0 : (int) Math.ceil(covered * 100.0 / total);
    }

    /** Byte length of the book. */
    public long getTotalLength() {
        return this.parser == null ? 0 : this.parser.getFileLength();
    }

    /** Turns to the previous page, as the engine's getChapterCount does for every layout. */
    public int getChapterCount() {
        return getPageIndex();
    }

    /**
     * A mark of the current place: types 0 and 7 make a user mark, others a shelf mark; type 3
     * none.
     */
    public Mark getMark(int type) {
        if (this.parser == null || current() == null || type == 3) {
            return null;
        }
        BookInfo book = this.parser.getBookModel();
        long startPoint = this.currentPosition.getOffset();
        String percent = DisplayUtils.formatPercent(Math.min(1.0, getProgress()));
        String description = getChapterTitle();
        Mark mark;
        if (type == 0 || type == 7) {
            mark = new UserMark(book.getBookNetId(), book.getBookPath(), book.getBookName(),
                    MarkDbHandler.getInstance().getChapterId(book.getBookPath(), startPoint), 0L,
                    startPoint, type, System.currentTimeMillis(), percent, description);
        } else {
            mark = new LocalMark(book.getBookName(), book.getBookPath(), book.getLength(), type, true);
        }
        mark.setStartPoint(startPoint).setDescriptionStr(description).setPercentStr(percent)
                .setAuthor(book.getAuthor()).setBookId(book.getBookNetId());
        return mark;
    }
}

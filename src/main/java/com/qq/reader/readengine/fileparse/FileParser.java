/*
 * Sets out what a book parser offers the paged layout: reading a book file block by block into
 * ParseState objects, keeping the start, current and end blocks read since the last seek, and
 * saying where those blocks sit among the book's files. Subclasses supply all the reading and
 * seeking. Here a parser is valid once it has a book model, and computePercent turns a position
 * into progress across a book of several files.
 */
package com.qq.reader.readengine.fileparse;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookInfo;

import java.io.IOException;

/**
 * A parser that reads a book file block by block into ParseStates: the current, start and end
 * blocks of what is laid out.
 */
public abstract class FileParser extends BaseFileParser {

    @Override
    public boolean isValid() {
        // Validity here rests only on the book model being set; TxtParser replaces this with its
        // own test on the file.
        return this.bookModel != null;
    }

    public BookInfo getBook() {
        return this.bookModel;
    }

    /**
     * Progress of a position inside one file of a book of fileCount files, with 1-based chapter
     * indexes: chapter 3 of 10 at half its length gives 0.25.
     */
    public static double computePercent(TextPosition position, int fileCount, long fileLength) {
        // With no files there is nothing to divide by, so progress is 0.
        if (fileCount <= 0) {
            return 0;
        }
        // Share of the current file already passed. A zero or negative length counts as 0 rather
        // than dividing by zero, and the min below caps an offset past the end at 1; offset 500 of
        // a 1000-byte file gives 0.5.
        double within = fileLength > 0 ? (double) position.getOffset() / fileLength : 0;
        // Whole chapters before this one plus the fraction of this one, over fileCount: chapter 1
        // of 4 at offset 0 gives 0, and chapter 4 of 4 at its full length gives 1.
        return (position.getChapterIndex() - 1 + Math.min(1.0d, within)) / fileCount;
    }

    public abstract boolean hasPrevious();

    public abstract boolean hasNextPage() throws IOException;

    public abstract void prepareNext();

    public abstract boolean seekPosition(TextPosition position);

    public abstract boolean seekPositionChecked(TextPosition position, boolean preRequest);

    public abstract boolean isBeforeStart(ParseState endState);

    public abstract boolean isBeforeStartAt(ParseState endState, int tag);

    public abstract boolean hasLaterContent(ParseState endState);

    public abstract boolean hasPendingContent();

    public abstract ParseState getCurrentState();

    public abstract ParseState getEndState();

    public abstract ParseState getStartState();

    public abstract void initPosition(TextPosition position);

    public abstract boolean readNext() throws IOException;

    public abstract TextPosition getPositionByProgress(double progress);

    public abstract long getOffsetOf(long progress);

    public abstract boolean isAtFirstFile(ParseState endState);

    public abstract boolean isAtLastFile(ParseState endState, int tag);

    public abstract boolean isPastLastFile();

    public abstract boolean hasNextFile();

    public abstract boolean hasPrevFile();

    public abstract boolean hasNestedContent();

    public abstract TextPosition getCurrentPosition();

    public abstract boolean checkFileExists(int index);

    public abstract int getFileCount();

    public abstract boolean restoreFromState(boolean preRequest, ParseState state);

    public abstract ResourceItem buildTextChunk(TextPosition position);

    public abstract ResourceItem getCurrentTextChunk();

    public abstract int findStartIndex(ParseState parseState, boolean isNextChapter);
}

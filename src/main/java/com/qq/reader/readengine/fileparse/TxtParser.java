/*
 * Parses one plain-text file for the paged layout. The constructor checks the file, stores its
 * length on the book and, only when the book has no encoding, sniffs one from the file's head.
 * Both seek methods go through locatePosition, which backs up to the start of the line holding an
 * offset, clears the start and end states and reads one block from there. readNext then appends
 * the block after endState. Each block is decoded by TextLayoutImpl.parseInto, and every read
 * opens and closes the file again, so no handle is held between calls.
 */
package com.qq.reader.readengine.fileparse;

import android.text.TextUtils;

import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.plugin.tts.model.BasicResource;
import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Reads one plain-text file in blocks of about ParseState.DEFAULT_BUFFER_SIZE bytes, each cut
 * after its last line break so no character is split. The blocks read since the last seek run
 * from startState to endState; currentState is the newest.
 */
public class TxtParser extends FileParser {

    private static final String TAG = "TxtParser";

    private final File file;
    private final long fileLength;
    private FileParser parentParser;
    private ParseState startState;
    private ParseState endState;
    private ParseState currentState;

    /**
     * Throws before any state exists when the path is not a regular file.
     */
    public TxtParser(BookInfo book) throws FileNotFoundException {
        this.bookModel = book;
        this.file = new File(book.getBookPath());
        if (!this.file.isFile()) {
            throw new FileNotFoundException(book.getBookPath());
        }
        this.fileLength = this.file.length();
        // The book's length is overwritten with the file's byte length, which later layouts and
        // marks read back from the book.
        book.setLength(this.fileLength);
        // A stored encoding wins. Detection runs only when none is set, and it must come after
        // file and fileLength are assigned because readBytes uses both.
        if (TextUtils.isEmpty(book.getEncodingStr())) {
            book.setEncodingStr(detectEncoding());
        }
    }

    /**
     * hasNestedContent answers true once a parent is set.
     */
    public void setParentParser(FileParser parentParser) {
        this.parentParser = parentParser;
    }

    /** UTF-8 when the head of the file is valid UTF-8 (or has its BOM), else GBK. */
    private String detectEncoding() {
        // Samples at most one block from the start. An empty or unreadable file gives an empty
        // array, which decodes without error and so counts as UTF-8.
        byte[] head = readBytes(0, ParseState.DEFAULT_BUFFER_SIZE);
        // The byte-order marks FF FE and FE FF are tested before any UTF-8 check.
        if (head.length >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (head.length >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        // Trims a character cut off by the sample's end: up to three trailing continuation bytes
        // (10xxxxxx), then a lead byte (11xxxxxx) before them. A sample ending E4 B8 drops B8 and
        // then E4. A complete final character may also be dropped, which does not change the
        // result.
        int end = head.length;
        // a multi-byte character cut by the sample's end does not count against UTF-8
        while (end > 0 && end > head.length - 4 && (head[end - 1] & 0xc0) == 0x80) {
            end--;
        }
        if (end > 0 && (head[end - 1] & 0xc0) == 0xc0) {
            end--;
        }
        try {
            // A fresh decoder reports malformed input as an exception, so any invalid sequence in
            // the trimmed sample selects GBK.
            Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(head, 0, end));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }

    private byte[] readBytes(long position, int size) {
        // Clamps the count to the bytes left, so a read at or past the end gives an empty array;
        // size 512 at position 900 of a 1000-byte file reads 100.
        int count = (int) Math.max(0, Math.min(size, this.fileLength - position));
        byte[] bytes = new byte[count];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(this.file, "r");
            raf.seek(position);
            raf.readFully(bytes);
        } catch (IOException e) {
            // An I/O failure is logged and gives an empty array instead of throwing; readBlockAt
            // makes no state from an empty read.
            MonitorLog.error(TAG, e.toString());
            bytes = new byte[0];
        } finally {
            // Closed in finally so the handle is released even when seek or readFully fails.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bytes;
    }

    /**
     * Whether bytes[end - 1] closes a line: a '\n', or in UTF-16LE the pair '\n', 0 ending at the even file
     * position endPosition.
     */
    private static boolean endsLine(byte[] bytes, int end, long endPosition, boolean utf16le) {
        // In UTF-16LE the pair must end on an even file offset, so 0A is the low byte of a code
        // unit and not the high byte of another character; 0A 00 ending at offset 10 counts,
        // ending at 11 it does not.
        return utf16le ? end >= 2 && endPosition % 2 == 0 && bytes[end - 2] == '\n' && bytes[end - 1] == 0
                : bytes[end - 1] == '\n';
    }

    /** Reads the block starting at position and makes it the current and end state. */
    private boolean readBlockAt(long position) {
        // Returns false at or past the end and leaves every state as it was.
        if (position >= this.fileLength) {
            return false;
        }
        byte[] bytes = readBytes(position, ParseState.DEFAULT_BUFFER_SIZE);
        int length = bytes.length;
        // Only a block that stops short of the file's end is cut; the file's last block keeps
        // every byte, including a final line with no break.
        if (position + length < this.fileLength) {
            int cut = length;
            boolean utf16le = "UTF-16LE".equalsIgnoreCase(getBookModel().getEncodingStr());
            // Walks back to the last line break so the next block starts on a fresh line: a read
            // of 512 bytes whose last '\n' is at index 400 keeps 401 bytes.
            while (cut > 0 && !endsLine(bytes, cut, position + cut, utf16le)) {
                cut--;
            }
            // With no break anywhere in a UTF-8 block, the cut goes just before the character that
            // starts at or before the last byte. For a block ending 41 E4 B8 AD the scan backs
            // over AD and B8 to E4, so the whole character moves to the next block.
            if (cut == 0 && "UTF-8".equalsIgnoreCase(getBookModel().getEncodingStr())) {
                cut = length - 1;
                while (cut > 1 && (bytes[cut] & 0xc0) == 0x80) {
                    cut--;
                }
            }
            // In other encodings with no break found, cut stays 0 and the whole read is kept.
            if (cut > 0) {
                length = cut;
            }
        }
        if (length == 0) {
            return false;
        }
        ParseState state = new TextLayoutImpl();
        state.buffer = bytes;
        state.byteLength = length;
        state.bytePosition = position;
        // finished marks a block that begins a line: at the file's start or right after a '\n'
        // byte.
        state.finished = position == 0 || readBytes(position - 1, 1)[0] == '\n';
        // Decodes only the kept bytes; the bytes past length stay in buffer but never reach the
        // text.
        state.parseInto(this, false, length);
        this.currentState = state;
        this.endState = state;
        // startState is set only by the first block after a seek, because locatePosition clears
        // it; later readNext calls only move currentState and endState forward.
        if (this.startState == null) {
            this.startState = state;
        }
        return true;
    }

    /** Starts reading again at the line holding the position's byte offset. */
    public boolean locatePosition(TextPosition position) {
        // Clamps the offset into 0..fileLength, so a negative or stale position still reads from
        // the file.
        long offset = Math.max(0, Math.min(position.getOffset(), this.fileLength));
        // Looks back at most 1024 bytes for the line start; offset 3000 reads bytes 1976 to 2999.
        byte[] before = readBytes(Math.max(0, offset - 1024), (int) Math.min(offset, 1024));
        int i = before.length;
        boolean utf16le = "UTF-16LE".equalsIgnoreCase(getBookModel().getEncodingStr());
        // File positions are derived from the window, so the UTF-16LE even-offset test sees real
        // file offsets.
        while (i > 0 && !endsLine(before, i, offset - before.length + i, utf16le)) {
            i--;
        }
        // i bytes of the window run up to and through the break, so the line starts at offset -
        // (before.length - i): a break at window index 899 for offset 3000 gives i = 900 and a
        // start of 2876. With no break in the window, reading starts at the offset itself, or at 0
        // when the offset is at most 1024.
        long lineStart = i > 0 || offset <= 1024 ? offset - (before.length - i) : offset;
        // Clearing both states makes the block read next the new startState.
        this.startState = null;
        this.endState = null;
        boolean read = readBlockAt(lineStart);
        if (read) {
            // Keeps the requested position rather than the line start, so findStartIndex can pick
            // the segment holding it.
            this.currentState.startPosition = position;
        }
        return read;
    }

    private long endOf(ParseState state) {
        // One past the block's last kept byte, which is where the next block starts.
        return state.bytePosition + state.byteLength;
    }

    @Override
    public synchronized boolean readNext() throws IOException {
        // Before any read this starts at offset 0; after that it continues right after endState.
        return readBlockAt(this.endState == null ? 0 : endOf(this.endState));
    }

    @Override
    public void prepareNext() {
        // Reads only when nothing has been read yet; an existing state is left alone.
        if (this.currentState == null) {
            readBlockAt(0);
        }
    }

    @Override
    public boolean hasPrevious() {
        // There is earlier text when the first block read since the last seek does not start at
        // byte 0.
        return this.startState != null && this.startState.bytePosition > 0;
    }

    @Override
    public boolean hasNextPage() throws IOException {
        // With nothing read, any non-empty file has a page; otherwise bytes must remain after
        // endState.
        return this.endState == null ? this.fileLength > 0 : endOf(this.endState) < this.fileLength;
    }

    @Override
    public boolean seekPosition(TextPosition position) {
        return locatePosition(position);
    }

    @Override
    public boolean seekPositionChecked(TextPosition position, boolean preRequest) {
        return locatePosition(position);
    }

    @Override
    public boolean isBeforeStart(ParseState endState) {
        return endState == null || endState.bytePosition == 0;
    }

    @Override
    public boolean isBeforeStartAt(ParseState endState, int tag) {
        // True with no state or when the block reaches the file's end; isAtLastFile gives the same
        // answer.
        return endState == null || endOf(endState) >= this.fileLength;
    }

    @Override
    public boolean hasLaterContent(ParseState endState) {
        return endState != null && endOf(endState) < this.fileLength;
    }

    @Override
    public boolean hasPendingContent() {
        return this.currentState != this.endState;
    }

    @Override
    public boolean hasMore() {
        return this.endState == null ? this.fileLength > 0 : endOf(this.endState) < this.fileLength;
    }

    @Override
    public ParseState getCurrentState() {
        return this.currentState;
    }

    @Override
    public ParseState getEndState() {
        return this.endState;
    }

    @Override
    public ParseState getStartState() {
        return this.startState;
    }

    @Override
    public void initPosition(TextPosition position) {
        // Any position is reset to the single chapter's head: chapter 0, offset 0.
        position.setChapterOffset(0, 0);
    }

    @Override
    public TextPosition getPositionByProgress(double progress) {
        TextPosition position = new TextPosition();
        // Progress maps linearly onto bytes and is truncated: 0.5 of a 10000-byte file gives
        // offset 5000 in chapter 0.
        position.setChapterOffset(0, (long) (progress * this.fileLength));
        return position;
    }

    @Override
    public long getOffsetOf(long progress) {
        return this.fileLength;
    }

    @Override
    public boolean isAtFirstFile(ParseState endState) {
        return isBeforeStart(endState);
    }

    @Override
    public boolean isAtLastFile(ParseState endState, int tag) {
        return isBeforeStartAt(endState, tag);
    }

    /**
     * A plain-text book is one file, so this and the next two checks report no file before or
     * after it.
     */
    @Override
    public boolean isPastLastFile() {
        return false;
    }

    @Override
    public boolean hasNextFile() {
        return false;
    }

    @Override
    public boolean hasPrevFile() {
        return false;
    }

    @Override
    public boolean hasNestedContent() {
        return this.parentParser != null;
    }

    @Override
    public TextPosition getCurrentPosition() {
        TextPosition position = new TextPosition();
        // Reports the start of the current block, not the reading place inside it; 0 before any
        // read.
        position.setChapterOffset(0, this.currentState == null ? 0 : this.currentState.bytePosition);
        return position;
    }

    @Override
    public boolean checkFileExists(int index) {
        return this.file.exists();
    }

    @Override
    public int getFileCount() {
        return 1;
    }

    @Override
    public boolean restoreFromState(boolean preRequest, ParseState state) {
        // A null state is refused; otherwise the given state becomes start, current and end at
        // once, so readNext continues right after it.
        if (state == null) {
            return false;
        }
        this.currentState = state;
        this.startState = state;
        this.endState = state;
        return true;
    }

    @Override
    public ResourceItem buildTextChunk(TextPosition position) {
        try {
            String encoding = getBookModel().getEncodingStr();
            // Byte offsets come from encoding the decoded text again, so they line up with the
            // file only when the text converts back to the same bytes.
            byte[] bytes = getCurrentState().text.getBytes(encoding);
            // Byte offset of the position inside the block, clamped to the text: offset 1300 in a
            // block at 1024 gives 276, and an offset before the block gives 0.
            int within = (int) Math.max(0, Math.min(bytes.length, position.getOffset() - getCurrentState().bytePosition));
            // The read-aloud splitters count from the item's char offset: the text's byte offset.
            TextPosition origin = new TextPosition();
            origin.setCharOffset(getCurrentState().bytePosition + within);
            return new BasicResource(new String(bytes, within, bytes.length - within, encoding), origin, encoding);
        } catch (Exception e) {
            // Any failure, such as an unknown encoding or no current state, is logged and gives
            // null.
            MonitorLog.error(TAG, e.toString());
            return null;
        }
    }

    @Override
    public ResourceItem getCurrentTextChunk() {
        TextPosition position = new TextPosition();
        // Starts at the current block's first byte, so the chunk holds the whole block's text.
        position.setChapterOffset(getCurrentState().chapterIndex, getCurrentState().bytePosition);
        return buildTextChunk(position);
    }

    /** The last segment starting at or before the state's start position; 0 without one. */
    @Override
    public int findStartIndex(ParseState parseState, boolean isNextChapter) {
        TextPosition position = parseState.startPosition;
        if (position == null) {
            return 0;
        }
        List<com.qq.reader.readengine.kernel.paged.IndexRange> segments = parseState.segments;
        int index = 0;
        for (int i = 0; i < segments.size(); i++) {
            // Every segment is scanned and the last match kept: segments at 0, 200 and 400 with
            // position 300 give index 1.
            if (segments.get(i).getOffset() <= position.getOffset()) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public boolean isValid() {
        // Checked on each call, so a file removed after construction makes the parser invalid.
        return this.file.isFile();
    }

    @Override
    public BaseFileParser duplicate() throws Exception {
        // A fresh parser on the same book shares no block states with this one; since the book now
        // has an encoding, it skips detection.
        return new TxtParser(this.bookModel);
    }

    @Override
    public long getFileLength() {
        return this.fileLength;
    }
}

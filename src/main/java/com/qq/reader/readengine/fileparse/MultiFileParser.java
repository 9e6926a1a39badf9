/*
 * Reads a book split across several text files, one file per chapter index, by opening a TxtParser
 * on the current file and forwarding parse, seek and state calls to it. The shared MulitFile holds
 * the current index, the file list and the lengths. Until openFileAt opens a file, the forwarding
 * methods return fixed defaults. Position math treats a TextPosition's chapter index as the file
 * index, so moving to another file resets the offset to zero.
 */
package com.qq.reader.readengine.fileparse;

import android.text.TextUtils;

import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.plugin.tts.model.BasicResource;
import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.paged.IndexRange;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.model.MulitFile;
import format.epub.common.bookmodel.ChapterLookup;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class MultiFileParser extends FileParser implements PositionNavigator{
	
	private String tag = MultiFileParser.class.getName();
	/**
	 * Parser for the open file; null before openFileAt or after opening with a null path.
	 */
	private TxtParser innerParser = null;
	private MulitFile multiFile = null;
	
	public MultiFileParser(BookInfo book, MulitFile mulitFile){
		this.bookModel = book;
        this.multiFile = mulitFile;
	}

    /**
     * Builds a new TxtParser for filePath with the book's name, author, net id and encoding, read
     * type 1 and this MulitFile, and makes this parser its parent. The MulitFile index is set from
     * startPosition even when filePath is null, so startPosition must not be null. Always returns
     * true.
     */
    @Override
    public boolean openFileAt(String filePath, TextPosition startPosition) throws FileNotFoundException {
        if (innerParser != null) {
            innerParser.hasMore();
        }

        if (filePath == null) {
            innerParser = null;
        } else {
            BookTxt txtSg = new BookTxt(this.bookModel.getBookName(), filePath, this.bookModel
                    .getAuthor(), 4, "", this.bookModel.getBookNetId());
            txtSg.setEncodingStr(this.bookModel.getEncodingStr());
            txtSg.setReadType(1);
            txtSg.setmMulitFile(multiFile);
            this.innerParser = new TxtParser(txtSg);
            innerParser.setParentParser(this);
        }
        multiFile.setIndex(startPosition.getChapterIndex());
        return true;
    }

    @Override
    public int indexOf(final TextPosition position) {
        return position.getChapterIndex();
    }

	/**
	 * Steps to the start of the next file without checking that it exists: chapter 3 at any offset
	 * gives chapter 4, offset 0.
	 */
	@Override
	public TextPosition getNextPosition(TextPosition p) {
		TextPosition nextPosition = new TextPosition();
		nextPosition.setChapterOffset(p.getChapterIndex() + 1, 0);
		return nextPosition;
	}

	@Override
	public TextPosition getPrevPosition(TextPosition p) {
		TextPosition nextPosition = new TextPosition();
		nextPosition.setChapterOffset(p.getChapterIndex() - 1, 0);
		return nextPosition;
	}

    @Override
    public ChapterLookup getBookInfo() {
        return null;
    }

    /**
     * False when no file is open or the current state is already before the start for tag 0;
     * otherwise the inner parser decides.
     */
    @Override
    public boolean hasPrevious() {
        return innerParser != null && !innerParser.isBeforeStartAt(innerParser.getCurrentState(), 0) ?
                this.innerParser.hasPrevious() : false;
    }

    @Override
    public boolean hasNextPage() throws IOException {
        return innerParser != null && !innerParser.isBeforeStart(innerParser.getCurrentState()) ?
                innerParser.hasNextPage() : false;
    }

    @Override
    public void prepareNext() {
        if (this.innerParser == null) {
            return;
        } else {
            if (this.innerParser.isBeforeStartAt(this.innerParser.getCurrentState(), 0)) {
                return;
            } else {
                this.innerParser.prepareNext();
            }
        }
    }

    @Override
    public boolean seekPosition(TextPosition position) {
        if (innerParser == null) {
            return false;
        } else {
            position.setCharOffset(position.getOffset());
            return innerParser.locatePosition(position);
        }
    }

	/**
	 * Like seekPosition, but refuses a position whose chapter index differs from the MulitFile's
	 * current index, so it only seeks within the open file.
	 */
	@Override
	public boolean seekPositionChecked(TextPosition position, boolean preRequest) {
		if (position.getChapterIndex() != multiFile.getIndex()) {
			return false;
		}
        if (innerParser != null) {
			position.setCharOffset(position.getOffset());
			return innerParser.locatePosition(position);
        }
		return false;
	}

    /**
     * Asks for the length at one below the current MulitFile index, so index 3 reads
     * getFileLength(2); returns 0 when no book model is set.
     */
    @Override
    public long getFileLength() {
        if (this.bookModel == null) {
            return 0;
        }
        final int index = this.multiFile.getIndex();
        return this.multiFile.getFileLength(index - 1);
    }

    /**
     * With no inner parser, each state query below gives a fixed answer: before-start checks are
     * true, later or pending content is false, hasMore is true and the three states are null.
     */
    @Override
    public boolean isBeforeStart(ParseState endState) {
        return innerParser == null ? true : innerParser.isBeforeStart(endState);
    }

    @Override
    public boolean isBeforeStartAt(ParseState endState, int tag) {
        return innerParser == null ? true : innerParser.isBeforeStartAt(endState, tag);
    }

    @Override
    public boolean hasLaterContent(ParseState endState) {
        return innerParser == null ? false : innerParser.hasLaterContent(endState);
    }

    @Override
    public boolean hasPendingContent() {
        return innerParser == null ? false : innerParser.hasPendingContent();
    }

    @Override
    public boolean hasMore() {
        return innerParser == null ? true : innerParser.hasMore();
    }

    @Override
    public ParseState getCurrentState() {
        return innerParser == null ? null : innerParser.getCurrentState();
    }

    @Override
    public ParseState getEndState() {
        return innerParser == null ? null : innerParser.getEndState();
    }

    @Override
    public ParseState getStartState() {
        return innerParser == null ? null : innerParser.getStartState();
    }

    @Override
    public void initPosition(TextPosition position) {
        if (this.innerParser == null) {
            position.setChapterOffset(multiFile.getIndex(), 0);
        }
    }

	/**
	 * Returns this same instance rather than a copy, so the caller shares its inner parser and
	 * MulitFile index.
	 */
	@Override
	public BaseFileParser duplicate() throws Exception {
		return this;
	}

    @Override
    public synchronized boolean readNext() throws IOException {
        return innerParser == null ? false : innerParser.readNext();
    }

	@Override
	public TextPosition getPositionByProgress(double progress) {
		// Truncates progress times the file count and adds one. With 10 files, progress 0.25 gives
		// 2 and so chapter 3. Progress 1.0 would give 11, so it is pinned to the file count, 10.
		int pageNumOrOffset = (int) (progress * this.multiFile.getListCount());
		int chapterIndex = pageNumOrOffset + 1;
		if (progress == 1.0d) {
			chapterIndex = this.multiFile.getListCount();
		}
		TextPosition textPosition = new TextPosition();
		textPosition.setChapterOffset(chapterIndex, 0L);
		return textPosition;
	}

	@Override
	public long getOffsetOf(long progress) {
		long totalLength = this.multiFile.getTotalLength(progress);
		if (totalLength == 0) {
			return this.multiFile.getListCount();
		}
		return totalLength;
	}

	@Override
	public boolean isAtFirstFile(ParseState endState) {
		if (this.innerParser == null) {
			return this.multiFile.isFirstFile();
		}
		return isBeforeStart(endState) && this.multiFile.isFirstFile();
	}

	@Override
	public boolean isAtLastFile(ParseState endState, int tag) {
		if (this.innerParser == null) {
			return this.multiFile.isLastFile();
		}
		return isBeforeStartAt(endState, tag) && this.multiFile.isLastFile();
	}

	@Override
	public boolean isPastLastFile() {
		return this.multiFile.getIndex() > this.multiFile.getListCount();
	}

	@Override
	public boolean hasNextFile() {
		return this.multiFile.nextFileExist();
	}

	@Override
	public boolean hasPrevFile() {
		return this.multiFile.prevFileExist();
	}

	@Override
	public boolean hasNestedContent() {
		if (this.innerParser != null && this.innerParser.hasNestedContent()) {
			return true;
		}
		return false;
	}

	@Override
	public TextPosition getCurrentPosition() {
		TextPosition textPosition = new TextPosition();
		if (this.innerParser == null) {
	        textPosition.setChapterOffset(multiFile.getIndex(), 0);
		} else {
			textPosition.setChapterOffset(multiFile.getIndex(), getCurrentState().bytePosition);
		}
		return textPosition;
	}

	@Override
	public boolean checkFileExists(int index) {
		return this.multiFile.checkExist(index);
	}

	@Override
	public int getFileCount() {
		if (this.multiFile.getBookFileList() != null) {
			return this.multiFile.getListCount();
		}
		return 1;
	}

	/**
	 * Needs a file already open; it then swaps the inner parser for the state's subParser, which
	 * must be a TxtParser or the cast throws, and lets that parser restore from the state.
	 */
	@Override
	public boolean restoreFromState(boolean preRequest, ParseState state) {
		if (this.innerParser == null) {
			return false;
		}
		this.innerParser = (TxtParser) state.subParser;
		return this.innerParser.restoreFromState(preRequest, state);
	}

	public int getOffsetWithin(TextPosition position) {
		long startOffset = getCurrentState().bytePosition;
		return (int) (position.getOffset() - startOffset);
	}

	/**
	 * Encodes the current chunk text in the book's encoding, drops the bytes before position and
	 * decodes the rest. A position 40 bytes past a chunk starting at byte 1000 yields the text
	 * from byte 40 on. Any failure is logged and yields null.
	 */
	@Override
	public ResourceItem buildTextChunk(TextPosition position) {
		try {
			int offSetWithin = getOffsetWithin(position);
			byte[] bytes = getCurrentState().text.getBytes(getBookModel().getEncodingStr());
			return new BasicResource(new String(bytes, offSetWithin, bytes.length - offSetWithin, getBookModel().getEncodingStr()), position, getBookModel().getEncodingStr());
		} catch (Exception e) {
			MonitorLog.error(this.tag, e.getMessage());
			return null;
		}
	}

	/**
	 * Builds the chunk from its own start, so the offset within is 0 and the whole text comes
	 * back. Needs an open file, since getCurrentState is null otherwise.
	 */
	@Override
	public ResourceItem getCurrentTextChunk() {
		ParseState parseState = getCurrentState();
		TextPosition textPosition = new TextPosition();
		textPosition.setChapterOffset(parseState.chapterIndex, parseState.bytePosition);
		return buildTextChunk(textPosition);
	}

	@Override
	public int findStartIndex(ParseState parseState, boolean isNextChapter) {
		int startIndex = 0;
		List<IndexRange> segments = parseState.segments;
		int Size = segments.size();
		TextPosition localPosition = parseState.startPosition;
		// With no start position, a move to the next chapter skips a leading segment whose cursor
		// is negative; otherwise it starts at segment 0.
		if (localPosition == null) {
			if (isNextChapter) {
				return skipUnmeasured(0, segments);
			}
			return 0;
		}
		// A "NORMAL" label picks the first segment whose first line has mode label NORMAL, keeping
		// 0 if none does; that pick is used only when the offset below is 0 or less. Any other
		// label returns the first segment whose first line carries it, and falls through to the
		// offset search when none matches.
		if (!TextUtils.isEmpty(localPosition.getLabel())) {
			if ("NORMAL".equals(localPosition.getLabel())) {
				int i = 0;
				while (i < Size) {
					if (!"NORMAL".equals(parseState.getLine(segments.get(i).getStart()).getModeLabel())) {
						i++;
					} else {
						startIndex = i;
	                    break;
					}
				}
			} else {
				String str = localPosition.getLabel();
				int i = 0;
				while (true) {
					if (i >= Size) {
						break;
					} else if (str.equals(parseState.getLine(segments.get(i).getStart()).getModeLabel())) {
						return i;
					} else {
						i++;
					}
				}
			}
		}
		int index = Math.max(0, startIndex);
		long offset = localPosition.getOffset();
		if (offset <= 0) {
			return index;
		}
		// binary search for the segment whose offset range holds the position
		int start = 0;
		// The last segment index, taken when the offset lies past every segment's start.
		int fallback = 0;
		int end = Size - 1;
		int mid;
		// Stops at the segment whose offset is at most offset while the next segment's offset is
		// greater. With segment offsets 0, 100 and 250, offset 120 ends at 1, offset 100 at 1 and
		// offset 50 at 0; offset 300 runs off the end and takes fallback 2.
		while (true) {
			if (start > end) {
				mid = fallback;
				break;
			}
			mid = (start + end) >>> 1;
			long sOffset = segments.get(mid).getOffset();
			if (offset > sOffset) {
				start = mid + 1;
				if (start <= Size - 1) {
					if (offset < segments.get(start).getOffset()) {
						break;
					}
				} else {
					fallback = Size - 1;
				}
			} else if (offset >= sOffset) {
				break;
			} else {
				end = mid - 1;
			}
		}
		if (mid < 0) {
			mid = index;
		}
		// With an empty segment list the loop exits with mid 0, so this clamp returns -1.
		if (mid >= Size) {
			mid = Size - 1;
		}
		return mid;
	}

	/**
	 * Returns index + 1 when the segment at index exists and has a negative cursor, the mark
	 * insertSegment gives inserted groups; otherwise returns index unchanged.
	 */
	private int skipUnmeasured(int index, List<IndexRange> segments) {
		int index2 = index;
		if (segments.size() > index2 && segments.get(index2).getCursor() < 0) {
			return index2 + 1;
		}
		return index2;
	}
}

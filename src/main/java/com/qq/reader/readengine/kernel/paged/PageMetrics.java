/*
 * Estimates page-level offsets for a single-file parser and leaves a MultiFileParser untouched. It
 * samples line text to derive pageHeight and turns the parser's offset into startOffset. It then
 * sets lastOffset and offset according to whether this is a fresh computation, a backward move or
 * a forward move, and whether the parser is at its first or last file. Fields carry over between
 * calls; reset and invalidateHeight force the next call down the fresh path.
 */
package com.qq.reader.readengine.kernel.paged;

import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.MultiFileParser;
import com.qq.reader.readengine.fileparse.ParseState;

public class PageMetrics {
	public long startOffset = 0;
	public long lastOffset = -1;
	public int linesPerPage = -1;
	public long offset = 0;
	public float pageHeight = 0;
	public int lastWidth = 0;

	/**
	 * The sentinel is negative, so the next call is fresh. It also matches the check below, which
	 * keeps an existing positive pageHeight instead of sampling again.
	 */
	public void reset() {
		lastOffset = -2147483647L;
	}

	public void invalidateHeight() {
		pageHeight = -1.0f;
	}

	public void computePages(FileParser parser, boolean backward, float maxHeight) {
		if(parser instanceof MultiFileParser){
			
		}else{
			ParseState state = parser.getCurrentState();
			int totalLines = state.getLineCount();
			// linesPerPage comes from the state's cursor, and linesPerChunk is totalLines /
			// linesPerPage with a minimum of 1. For example, 95 lines with cursor 20 give 4.
			linesPerPage = state.cursor;
			int linesPerChunk = 0;
			int MIN_LINES = 1;
			if(linesPerPage > 0){
				linesPerChunk = totalLines/linesPerPage;
			}
			if(linesPerChunk == 0){
				linesPerChunk = MIN_LINES;
			}
			// The path is fresh when the int of maxHeight differs from lastWidth, when pageHeight
			// is not positive, or when lastOffset is negative.
			boolean firstTime = this.lastWidth != (int)maxHeight || pageHeight <= 0f || lastOffset < 0;
			this.lastWidth = (int) maxHeight;
			float pageHeight = this.pageHeight;
			if(firstTime){
				if(lastOffset == -2147483647L && pageHeight > 0){
					// 沿用已有的页高
				} else {
					String encoding = parser.getBookModel().getEncodingStr();
					int[] chapterTextLength = new int[linesPerChunk];
					int[] chapterBytes = new int[linesPerChunk];
					int textLength = 0;
					int avgChapterBytes = 0;
					
					try {
						for (int i = 0; i < linesPerChunk; i++) {
							int length = 0;
							int byteLength = 0;
							byte[] bytes = new byte[0];
							// Chunk i samples j lines starting at j*i; j becomes totalLines when
							// the lines do not fill one page.
							int  j = linesPerPage;
							if(totalLines / linesPerPage < MIN_LINES){
								j = totalLines;
							}
							for (int k = 0; k < j ; k++) {
								String line = state.getLine(j*i+k).getText();
								length+=line.length();
								bytes = line.getBytes(encoding);
								byteLength += bytes.length;
							}
							chapterTextLength[i] = length;
							chapterBytes[i] = byteLength;
							
							textLength += length;
							avgChapterBytes += byteLength;
							
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The integer division happens before the float conversion, so 1000 bytes over
					// 3 chunks give 333. With at most one chunk, an existing positive pageHeight
					// replaces the sample.
					float avgBytes = avgChapterBytes / linesPerChunk;
					if(linesPerChunk <=1 && pageHeight > 0){
						avgBytes = pageHeight;
					}
					pageHeight = avgBytes;
					// The field stays invalid until the firstTime branch below stores the new
					// local height.
					this.pageHeight = -1f;
					lastOffset = -1;
				}
			}
			// Divides the value getOffsetOf returns for pageHeight by pageHeight and rounds up.
			// For example, 1000 / 333 gives 4.
			startOffset = (int)Math.ceil((float) parser.getOffsetOf((long) pageHeight)/ pageHeight);
			
			if(firstTime){
				this.pageHeight = pageHeight;
				if(parser.isAtFirstFile(state)){
					lastOffset = 0;
					offset = linesPerChunk;
				}else if(parser.isAtLastFile(state, 0)){
					// At the last file the range ends at startOffset, and a partial final page
					// moves lastOffset back one more. For example, startOffset 10, chunk 4, 95
					// lines and linesPerPage 20 give 10 - 4 - 1 = 5.
					if (totalLines == 0) {
						lastOffset = startOffset;
					} else if(totalLines <= linesPerPage){
						lastOffset = startOffset - 1;
					}else{
						lastOffset = startOffset - linesPerChunk
								- ((linesPerPage != 0 && (totalLines % linesPerPage) > 0) ? 1 : 0);
					}
					offset = startOffset;
				}else{
					lastOffset = (int)((int) parser.getCurrentPosition().getCharOffset() / pageHeight);
					offset = linesPerChunk + lastOffset;
				}
			}else if(backward){
				//向前
				if(lastOffset<offset){
					lastOffset = offset;
				}else{
					offset = lastOffset;
				}
				
				// At the last file, moving backward recomputes startOffset past offset and
				// rescales pageHeight from getOffsetOf(-1). Anywhere else, offset moves forward
				// one chunk.
				if(parser.isAtLastFile(state, 0)){
					startOffset = offset + linesPerChunk + ((linesPerPage != 0 && (totalLines % linesPerPage) > 0)?1:0);
					this.pageHeight = (float)parser.getOffsetOf(-1) / startOffset;
				}
				else {
					offset = linesPerChunk + offset;
				}
				
			}else{
				//向后
				if(parser.isAtFirstFile(state)){
					lastOffset = 0;
					offset = linesPerChunk;
				}else{
					// The old lastOffset becomes offset, and lastOffset drops by one chunk.
					offset = lastOffset;
					lastOffset = lastOffset - linesPerChunk;
				}
			}
			
		}
	}
}

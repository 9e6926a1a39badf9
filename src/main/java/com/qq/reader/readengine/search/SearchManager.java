/*
 * Searches the current book for a keyword on a background thread and collects up to 50 hits in a
 * shared static list. startSearch sets up a new search or resumes one, then starts a SearchThread,
 * which calls searchTxt for FileParser sources or searchEpub for EpubEngine ones. Text books are
 * decoded char by char and matched with KMP, moving across chapter files for online books; EPUB
 * text is matched per paragraph. At the limit the search stops as cancelled but keeps its place,
 * so a later non-new search continues from there. The listener gets 602 when a search stops early
 * and 600 when it finishes the book.
 */
package com.qq.reader.readengine.search;

import android.util.Pair;

import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.onlineread.OnlineChapterFiles;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.model.SingleBookFile;
import com.qq.reader.readengine.fileparse.TxtParser;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.epublib.EpubEngine;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.model.BookTxt;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.model.MulitFile;

import format.epub.common.text.model.EpubParagraph;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.EpubUtils;
import format.epub.common.utils.KmpSearch;
import format.epub.common.utils.CharSearch;
import format.epub.common.utils.CharPattern;
import format.epub.view.ParagraphElement;
import format.epub.view.TextWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchManager {

    private BaseFileParser source;

    /**
     * Static, so the open source and its read position outlive a call that stopped at the limit,
     * letting the next text search continue; reset and new searches drop it.
     */
    private static ByteSource charSource = null;

    private static CharDecoder charDecoder = null;

    private static SearchManager instance = null;

    private String keyword;

    private int encodingType;

    // 是否停止搜索
    private volatile boolean cancelled = false;

    // 在线书籍搜索支持分卷
    private int readType;

    /**
     * Paragraph and chapter where an EPUB search stopped at the result limit; searchEpub starts
     * again from there.
     */
    private int resumeIndex = 0;

    private int resumeChapter = 0;

    private MulitFile multiFile;

    /**
     * Holds only chapter files that exist, filled by a new search; fileIndex is the position of
     * currentFile in this list.
     */
    private List<SingleBookFile> fileList = new ArrayList<SingleBookFile>();

    private SingleBookFile currentFile = null;

    private int fileIndex = 0;

    /**
     * Reused for each snippet by whichever search is running.
     */
    private StringBuffer builder = new StringBuffer();

    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /**
     * Flags any running search to stop and detaches its listener, so that search ends without a
     * status call. It then drops the singleton, clears the shared results and closes the text
     * source, so the next getInstance starts fresh.
     */
    public static void reset() {
        // 停止上一次仍在进行的搜索，它结束时不再通知
        if (instance != null) {
            instance.cancelled = true;
            instance.listener = null;
        }
        instance = null;
        results.clear();
        if (charSource != null) {
            charSource.close();
            charSource = null;
            charDecoder = null;
        }
    }

    /**
     * 启动搜索，新搜索时重新设定搜索源和关键字
     * 
     * @param loader
     *            搜索的书籍解析器
     * @param key
     *            搜索关键字
     * @param isNewSearch
     *            是否为新搜索
     */
    public void startSearch(final BaseFileParser loader, String key, boolean isNewSearch)
            throws Exception {

        // Results are cleared on every call, so a resumed search returns only the next batch of
        // hits.
        IBook bk = loader.getBookModel();
        readType = bk.getReadType();
        if (results.size() > 0) {
            results.clear();
        }
        if (isNewSearch) {
            // The duplicate gives the search thread its own parser, separate from the one passed
            // in.
            source = loader.duplicate();
            keyword = key.trim();
            encodingType = loader.getBookModel().getEncoding();
            charSource = null;
            charDecoder = null;
            resumeIndex = 0;
            resumeChapter = 0;
            fileList.clear();
            multiFile = bk.getMulitFile();

            // 消除可能存在的文件列表中无效的一些元素
            if (multiFile != null) {
                int totalCount = multiFile.getListCount();
                int isExistFileCount = 0;
                // Scans at most getListCount entries, counting null and missing files as well.
                // With a count of 3 and 5 entries, only the first 3 are checked, and only the
                // existing ones are kept.
                for (SingleBookFile filetmp : multiFile.getBookFileList()) {
                    if (filetmp != null && filetmp.isExist()) {
                        fileList.add(filetmp);
                    }
                    isExistFileCount += 1;
                    if (isExistFileCount >= totalCount)
                        break;
                }
                if (fileList.size() > 0) {
                    fileIndex = 0;
                    currentFile = fileList.get(fileIndex);
                }

            }

        }
        // Cleared before the thread starts; otherwise a search that stopped at the limit would
        // return at once.
        cancelled = false;
        SearchThread thread = new SearchThread();
        thread.start();
    }

    SearchListener listener;

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void searchTxt() {

        String encoding = null;
        // Maps the book's encoding code to a charset name; codes not listed return before the try
        // block, so the listener is never told.
        switch (encodingType) {
            case 4:
            case 10:
                encoding = "UTF-8";
                break;
            case 8:
                encoding = "UTF-16BE";
                break;
            case 1:
            case 100:
                encoding = "UTF-16LE";
                break;
            case 2:
            case 14:
            case 12:
                encoding = "GBK";
                break;
            default:
                // unknow;
                break;
        }
        if (encoding == null) {
            return;
        }

        try {

            // 在线书籍没有可用的章节文件时不搜索
            if (readType == 1 && fileList.size() == 0) {
                // Also keeps currentFile from being read while the chapter list is empty.
                return;
            }
            // key, the keyword's bytes, is used to turn the match's end position back into a byte
            // offset; keyword2 is the char form compared with decoded chars.
            byte[] key = keyword.getBytes(encoding);
            char[] keyword2 = keyword.toCharArray();
            int[] next = KmpSearch.getNext(keyword2);
            char bte = '\0';
            boolean needRead = true;
            long start = 0;
            int totalResult = 50;

            String filepath = null;
            // Byte length of the keyword's last char, e.g. 1 for an ASCII char in UTF-8 or 2 in
            // UTF-16LE; it lets a result's end point at the start of that char.
            int lastCharLen = keyword.substring(keyword.length() - 1, keyword.length())
                    .getBytes(encoding).length;
            // A source is built only when none is open; a resumed search reuses the open one and
            // continues from its position.
            if (charSource == null) {
                // Code 100 uses UtfByteSource; online books open the current chapter's local file,
                // whose path is kept in filepath for release; other books read the parser's file.
                if (encodingType == 100) {
                    charSource = new UtfByteSource((FileParser)source, encoding);
                } else if (readType == 1) {
                    // 在线书籍从当前章节文件开始搜索
                    filepath = currentFile.getBookPath();
                    BookInfo bifo = source.getBookModel();
                    filepath = OnlineChapterFiles.prepareFile(
                            ReaderApplication.getApplicationImp(), filepath,
                            bifo.getBookNetId(), currentFile.getChapterId());
                    BookTxt book = new BookTxt(bifo.getBookName(), filepath, bifo.getAuthor(), 4,
                            "", bifo.getBookNetId());
                    book.setEncodingStr(source.getBookModel().getEncodingStr());
                    book.setReadType(1);
                    TxtParser f = new TxtParser(book);
                    charSource = new BookFileSource(f, encoding);
                } else {
                    charSource = new BookFileSource((FileParser)source, encoding);
                }

                charDecoder = new CharDecoder(charSource, encoding);
            }
            while (true) {

                // Each pass reads one char when needRead is set, and continues until the byte
                // position reaches the source length.
                start = charSource.getPosition();
                int count = 0;
                needRead = true;
                while (start < charSource.getLength2()) {
                    // Setting cancelled at the 50-result limit makes finally report 602 and leave
                    // charSource open for resuming.
                    if (cancelled || results.size() >= totalResult) {
                        cancelled = true;
                        return;
                    }

                    if (needRead) {
                        bte = charDecoder.readChar();
                    }

                    start = charSource.getPosition();
                    // KMP step: a matching char, or a count of -1 from next meaning a restart,
                    // moves one keyword char forward.
                    if (count == -1 || bte == keyword2[count]) {
                        count += 1;
                        if (count == keyword2.length) {

                            // start is the byte position just past the match, so end holds the
                            // match's first byte. For example, a 3-byte key ending at 10 starts at
                            // 7, and the result spans 7 to 10 - lastCharLen.
                            long end = start - key.length;
                            long paraStart = charSource.toLineStart(end);
                            long paraEnd = charSource.toLineEnd(start);
                            String snippet = charSource.readText(paraStart, paraEnd, end);
                            // Line breaks in the snippet become spaces so it shows on one line.
                            snippet = snippet.replaceAll("[\\r\\n]", " ");
                            int mark = charSource.getMark();

                            SearchResult r = new SearchResult(end, start - lastCharLen);
                            double percent = 0;
                            // Online books use a chapter offset, so the percent is computed across
                            // chapter files; otherwise it is the byte offset over the length, e.g.
                            // 500 of 2000 gives 0.25.
                            if (readType == 1) {
                                int chapterId = currentFile.getChapterId();

                                TextPosition pageText = new TextPosition();
                                pageText.setChapterOffset(chapterId, end);
                                r.setChapterIndex(chapterId);
                                percent = FileParser.computePercent(pageText,
                                        ((FileParser)source).getBookModel().getFileCount(),
                                        multiFile.getFileLength(chapterId - 1));
                            } else {
                                percent = (double)end / (double)charSource.getLength2();
                            }

                            r.setParaStart(paraStart);
                            r.setParaEnd(paraEnd);
                            // The 3 matches the "..." prefix added to the snippet below.
                            r.setLineIndex(mark + 3);
                            builder.setLength(0);
                            builder.append("...").append(snippet).append("...");
                            r.setSnippet(builder.toString());
                            r.setPercent(percent);

                            r.setMatchType(1);
                            results.add(r);
                            // count returns to 0 after a hit, so text matches do not overlap.
                            count = 0;
                            needRead = true;
                        } else {
                            needRead = true;
                        }
                    } else {
                        // On a mismatch, count falls back through the next table and needRead
                        // becomes false, so the same char is compared again against the shorter
                        // prefix.
                        count = next[count];
                        needRead = false;
                    }
                }

                // 若读取到当前章节文件的尾部，则读取下一个章节文件
                if (readType == 1) {
                    // Releases the chapter file prepared for the pass that just finished.
                    if (filepath != null) {
                        OnlineChapterFiles.releaseFile(filepath);
                    }

                    // Moves to the next existing chapter file with a fresh source and decoder;
                    // after the last one the loop ends.
                    if (fileIndex < fileList.size() - 1) {
                        fileIndex += 1;
                        currentFile = fileList.get(fileIndex);
                    } else {
                        break;
                    }

                    filepath = currentFile.getBookPath();
                    IBook bifo = source.getBookModel();
                    filepath = OnlineChapterFiles.prepareFile(
                            ReaderApplication.getApplicationImp(), filepath,
                            bifo.getBookNetId(), currentFile.getChapterId());
                    BookTxt book = new BookTxt(bifo.getBookName(), filepath, bifo.getAuthor(), 4,
                            "", bifo.getBookNetId());
                    book.setEncodingStr(source.getBookModel().getEncodingStr());
                    book.setReadType(1);
                    TxtParser f = new TxtParser(book);
                    if (charSource != null) {
                        charSource.close();
                        charSource = null;
                    }
                    charSource = new BookFileSource(f, encoding);
                    charDecoder = new CharDecoder(charSource, encoding);

                } else {
                    // Other books are done after one pass over the file.
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A search that was cancelled or hit the limit keeps charSource open for a later
            // resume; a finished one closes it and reports 600.
            if (cancelled) {
                if (listener != null)
                    listener.onStatusChanged(instance, 602, null);
            } else {
                if (charSource != null) {
                    charSource.close();
                }
                if (listener != null)
                    listener.onStatusChanged(instance, 600, null);
            }
        }
    }

    /**
     * Walks chapters from resumeChapter and paragraphs from resumeIndex. It gathers the text of
     * word elements and searches it each time a non-word element is reached. Positions are encoded
     * from chapter, paragraph and in-paragraph offset by EpubUtils.
     */
    public void searchEpub() {
        try {
            EpubEngine epubModel = (EpubEngine)source;
            int start = resumeIndex;
            int pageCount = epubModel.getChapterCount();
            int totalResultCount = 50;
            for (int i = resumeChapter; i < pageCount; i++) {
                EpubTextModel textModel = epubModel.getPageAt(i);
                int plen = textModel.getParagraphCount();
                CharPattern keyword = new CharPattern(this.keyword, false);
                // Only the chapter where the last search stopped starts mid-way; every later
                // chapter starts at paragraph 0.
                for (int j = (i == resumeChapter) ? start : 0; j < textModel.getParagraphCount(); j++) {
                    EpubParagraph p = (EpubParagraph)textModel.getParagraph(j);
                    StringBuilder c = new StringBuilder();
                    int pos = 0;
                    for (ParagraphElement e : p.getElements()) {
                        // Saves the chapter and paragraph before stopping at the limit; on resume
                        // that paragraph is searched again from its start.
                        if (results.size() >= totalResultCount) {
                            resumeChapter = i;
                            resumeIndex = j;
                            cancelled = true;
                            return;
                        } else if (cancelled) {
                            return;
                        }
                        // Word elements only add to the pending text; pos counts their characters
                        // so start2 below can place the text within the paragraph.
                        if (e instanceof TextWord) {
                            TextWord te = (TextWord)e;
                            c.append(e.toString());
                            pos += te.length;
                            continue;
                        } else {
                            if (c.length() > 0) {
                                char[] text = c.toString().toCharArray();
                                int len = text.length;
                                // start2 is the paragraph offset of the pending text's first char,
                                // found by stepping back len from pos.
                                int start2 = pos - len;
                                int pos2 = CharSearch.indexOf(text, 0, len, keyword);
                                while (pos2 != -1) {
                                    if (cancelled) {
                                        return;
                                    }
                                    int absoluteStart = (start2 + pos2);
                                    int absoluteEnd = (start2 + pos2 + keyword.getLength() - 1);
                                    long left = EpubUtils.encodePosition(i, j, absoluteStart, 0);
                                    long right = EpubUtils.encodePosition(i, j, absoluteEnd, 0);
                                    // The snippet spans up to 20 chars either side of the match,
                                    // clamped to the text: with pos2 5, keyword length 3 and 40
                                    // chars, it runs from 0 to 28.
                                    long snippetStart = Math.max(0, 0 + pos2 - 20);
                                    long snippetEnd = Math.min(0 + pos2 + keyword.getLength() + 20, 0 + len
                                            - 1);
                                    long paraStart = EpubUtils.encodePosition(i, j,
                                            Math.max(start2, start2 + pos2 - 20), 0);
                                    long paraEnd = EpubUtils.encodePosition(i, j,
                                            Math.min(start2 + len - 1, start2 + pos2 + keyword.getLength()
                                                    + 20), 0);
                                    SearchResult r = new SearchResult(left, right);
                                    r.setParaStart(paraStart);
                                    r.setParaEnd(paraEnd);
                                    // min(20, pos2) is the number of snippet chars before the
                                    // match, and 3 is the "..." prefix, so this is where the match
                                    // begins in the stored snippet.
                                    r.setLineIndex(Math.min(20, pos2) + 3);
                                    String snippet = new String(text, (int)snippetStart,
                                            (int)(snippetEnd - snippetStart + 1));
                                    snippet = snippet.replaceAll("[\\r\\n]", " ");
                                    builder.setLength(0);
                                    builder.append("...").append(snippet).append("...");
                                    r.setSnippet(builder.toString());
                                    Pair<Integer, Integer> pagespan = epubModel.getPageSpan(i);
                                    // Places the match inside the chapter's page span by scaling
                                    // the page index by how far the match lies through the chapter
                                    // text; setPercent clamps the result to 0–1.
                                    r.setPercent((pagespan.first + epubModel.getPageIndex(i)
                                            * (((double)(textModel.getTextLength(j - 1) + absoluteStart) / (double)textModel
                                                    .getTextLength(plen - 1)))) / pagespan.second);
                                    r.setMatchType(2);
                                    results.add(r);
                                    // Searches on from one char past the last hit, so overlapping
                                    // matches within this text are found.
                                    pos2 = CharSearch.indexOf(text, 0, len, keyword, pos2 + 1);
                                    // Trims the pending text to its last keyword-length-minus-one
                                    // chars, so a match that runs into the following words can
                                    // still be found.
                                    c.delete(0, c.length() - keyword.getLength() + 1);
                                }
                            }
                            // the space between words (one element, as each character is) stays in the text
                            c.append(e.toString());
                        }
                        // Each non-word element counts as one position.
                        pos++;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cancelled) {
                if (listener != null)
                    listener.onStatusChanged(instance, 602, null);
            } else {
                if (listener != null)
                    listener.onStatusChanged(instance, 600, null);
            }
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private static List<SearchResult> results = Collections
            .synchronizedList(new ArrayList<SearchResult>());

    /**
     * Does nothing without a source or a non-blank keyword; otherwise it picks the search by
     * source type.
     */
    private class SearchThread extends Thread {
        @Override
        public void run() {
            if (source == null || keyword == null || keyword.trim().length() == 0) {
                return;
            }
            System.currentTimeMillis();

            if (source instanceof FileParser) {
                searchTxt();
            } else if (source instanceof EpubEngine) {
                searchEpub();
            }
        }
    }

    /**
     * The same static list is shared by every instance and cleared by reset and by each
     * startSearch; it is a synchronized list, so iterating it still needs a lock on the list.
     */
    public static List<SearchResult> getResults() {
        return results;
    }

    public static interface SearchListener {

        /**
         * status is 602 when a search stops early and 600 when it finishes; every call here passes
         * a null result.
         */
        public void onStatusChanged(SearchManager loader, int status, SearchResult result);
    }
}

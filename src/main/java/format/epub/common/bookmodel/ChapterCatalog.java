/*
 * Exposes a book's chapter paths and chapters for navigation, handing storage and id mapping to
 * one ChapterIndex. Paths arrive through setPaths and chapters through setChapters, which stores
 * them on the book and rebuilds the index from the paths present at that moment, so setPaths must
 * run first for the id maps to cover them. Next and previous lookups build a neighbour's full
 * location from the index's prefix plus its path and return the path only when that resource
 * exists.
 */
package format.epub.common.bookmodel;

import format.epub.common.book.BookApi;
import format.epub.common.b.Resource;
import format.epub.common.archive.BookMetaParser;
import format.epub.common.archive.MetaParserFactory;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.text.model.BookTextModel;
import format.epub.common.utils.EpubCachePaths;

import java.util.ArrayList;
import java.util.List;

public final class ChapterCatalog extends BookCacheBase {
	private ChapterIndex chapterIndex;

    /**
     * 获取ChapterCatalog对象
     */
    public static ChapterCatalog create(final BookApi book) {
        return new ChapterCatalog(book);
    }

    public boolean isAllowed() {
        // No parser for the book file means not allowed; otherwise the parser decides for this
        // catalog.
        BookMetaParser mP = MetaParserFactory.getInstance().getParser(this.book.getFile());
        return mP != null && mP.handleRequest(this);
    }

    private ChapterCatalog(final BookApi book) {
        super(book);
        this.chapterIndex = new ChapterIndex(book);
        this.textModel = new BookTextModel(null, book.getLanguage(), this.imageMap);
    }

    public String getChapterPath(int index) {
        // Negative indexes give null; indexes at or past the path count throw from the list.
        return index < 0 ? null : this.chapterIndex.getPath(index);
    }

    public String getBaseUrl() {
        return EpubCachePaths.cacheRoot + this.bookCacheDir;
    }

    public String getNextPath(String curPath) {
        int currentIndex = this.indexOfPath(curPath);
        String nextPath = null;
        // Stays null when curPath is unknown, is the last path, or the next chapter's resource is
        // missing.
        if (currentIndex >= 0) {
            if (currentIndex + 1 < this.chapterIndex.getPathCount()) {
                nextPath = this.chapterIndex.getPath(currentIndex + 1);

                // buildPath supplies the prefix, either the root path or, for epubm books, the
                // per-chapter file location, ahead of the relative path.
                Resource r = Resource.fromPath(this.chapterIndex.buildPath(currentIndex + 1) + nextPath);
                if (!r.exists()) {
                    nextPath = null;
                }
            }
        }
        return nextPath;
    }

    public String getPreviousPath(String curPath) {
        int currentIndex = this.indexOfPath(curPath);
        String nextPath = null;
        if (currentIndex >= 0) {
            if (currentIndex - 1 >= 0) {
                nextPath = this.chapterIndex.getPath(currentIndex - 1);

                Resource r = Resource.fromPath(this.chapterIndex.buildPath(currentIndex - 1) + nextPath);
                if (!r.exists()) {
                    nextPath = null;
                }
            }
        }
        return nextPath;
    }

    public int indexOfPath(String content) {
        for (int i = 0; i < this.chapterIndex.getPathCount(); i++) {
            // Exact match; the first equal path wins.
            if (content.equals(this.chapterIndex.getPath(i))) {
                return i;
            }
        }
        return -1;
    }

    public String findPathSuffix(String path) {
        for (int i = 0; i < this.chapterIndex.getPathCount(); i++) {
            // Returns the first stored path the given one ends with, so "/cache/OEBPS/ch1.html"
            // matches "OEBPS/ch1.html"; list order decides between overlapping candidates.
            if (path.endsWith(this.chapterIndex.getPath(i))) {
                return this.chapterIndex.getPath(i);
            }
        }
        return null;
    }

    public void setPaths(ArrayList<String> paths) {
        this.chapterIndex.setPaths(paths);
    }

    public List<String> getPaths() {
        return this.chapterIndex.getPaths();
    }

	/**
	 * These UUIDs are kept in their own positional list, apart from the UUIDs of the book's
	 * chapter objects that ChapterLookup.getUuid reads.
	 */
	public void addChapterUuid(long uuid){
		this.chapterIndex.addUuid(uuid);
	}
	public long getChapterUuid(int index){
		return chapterIndex.getStoredUuid(index);
	}

    public ChapterLookup getChapterLookup() {
        return this.chapterIndex;
    }

    public int getChapterId(int index) {
        // Unmapped indexes give 0, since SparseIntArray returns 0 for a missing key.
        return this.chapterIndex.getIdAt(index);
    }

    public String getFullPath(String path) {
        return this.chapterIndex.getFullPath(path);
    }

    public void setBasePath(String path) {
        this.chapterIndex.setRootPath(path);
    }

    public String getChapterFile(int index) {
        return this.chapterIndex.buildPath(index);
    }

    public int getPathCount() {
        return this.chapterIndex.getPathCount();
    }

    /**
     * Counts the book's chapters, which can be fewer than getPathCount because rebuildIndex maps
     * several paths to one chapter.
     */
    public int getChapterCount() {
        return this.chapterIndex.getChapterCount();
    }

    public void setChapters(List<EPubChapter> chapters) {
        this.getBook().setEPubChapter(chapters);
        this.chapterIndex.rebuildIndex();
    }

    public List<EPubChapter> getChapters() {
        return this.getBook().getChaptersList();
    }

}

/*
 * Callback that says whether it can parse a book and receives loaded EPubChapter lists together
 * with a finished flag.
 */
package format.epub.common.chapter;

import format.epub.common.book.BookApi;

import java.util.List;

public interface ChapterListener {

    boolean canParse(BookApi book);

    void onChaptersLoaded(List<EPubChapter> chapterInfos, boolean isFinished);
}

/*
 * Looks up a chapter UUID by path position and path positions by chapter id.
 */
package format.epub.common.bookmodel;

public interface ChapterLookup {
	public long getUuid(int indexInArray);
    public int[] getChapterIndexes(int id);
}

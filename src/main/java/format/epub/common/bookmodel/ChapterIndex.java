/*
 * Maps each position in a book's path list to the id of the chapter it belongs to, maps ids back
 * to positions, and builds the location prefix for each path. Books with the epubm extension use
 * layout 1000, whose prefix depends on the chapter id; all others use 1001 with one root path.
 * setRootPath and setPaths must run before buildPath and rebuildIndex give useful results.
 */
package format.epub.common.bookmodel;

import android.util.SparseArray;
import android.util.SparseIntArray;

import format.epub.common.book.BookApi;
import format.epub.common.chapter.EPubChapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterIndex implements ChapterLookup {
    private BookApi book;
	private String rootPath, schemePath, dirPath, filePath;
	private int version = 1001;
	private SparseIntArray idByIndex;
	private SparseArray<List<Integer>> indexesById;
	private final List<String> paths = new ArrayList<String>();
	private List<Long> uuids = new ArrayList<Long>();

	public ChapterIndex(BookApi book)
	{
		this.book = book;
		this.idByIndex = new SparseIntArray();
		this.indexesById = new SparseArray<List<Integer>>();
		// epubm books keep each chapter in its own .qct file
		if (book.getFile().getExtension().equalsIgnoreCase("epubm"))
			this.version = 1000;
		else
			this.version = 1001;
	}
	public void setRootPath(String path)
	{
		this.rootPath = path;
		// With "/sd/b.epubm:OEBPS/x/", schemePath is "/sd/b.epubm:", dirPath "/sd/" and filePath
		// ":OEBPS/x/", keeping the colon so buildPath yields archive paths like
		// "/sd/12.qct:OEBPS/x/". Without a colon only rootPath changes.
		int schemePathPos = path.lastIndexOf(':');
		if (schemePathPos != -1)
		{
			this.schemePath = path.substring(0, schemePathPos + 1);
			this.dirPath = this.schemePath.substring(0, this.schemePath.lastIndexOf('/') + 1);
			String shortPath = path.substring(schemePathPos);
			this.filePath = shortPath.substring(0, shortPath.lastIndexOf('/') + 1);
		}
	}
	public String buildPath(int indexInArray)
	{
		StringBuilder path = new StringBuilder();
		if (version == 1000)
		{
			path.append(dirPath);
			// A position missing from idByIndex yields id 0.
			path.append(this.idByIndex.get(indexInArray) + ".qct");
			path.append(filePath);
		}
		else
		{
			path.append(rootPath);
		}
		return path.toString();
	}
	public void addUuid(long uuid){this.uuids.add(uuid);}

	public long getStoredUuid(int indexInArray){
		if(indexInArray < this.uuids.size() && indexInArray >= 0)
			return this.uuids.get(indexInArray);
		return -1L;
	}
	@Override
	public long getUuid(int indexInArray){
		// Any failure, such as an index outside the chapter list, is printed and gives -1.
		long uuid = -1;
		try{
			List<EPubChapter> chapters = this.book.getChaptersList();
			EPubChapter chapter = chapters.get(indexInArray);
			uuid = chapter.getChapterUUID();
		}catch (Exception e){
			e.printStackTrace();
		}

		return uuid;
	}



	@Override
	public int[] getChapterIndexes(int id)
	{
		// Returns a fresh array, empty for an unknown id, so callers cannot change the stored
		// lists through it.
		List<Integer> indexes = this.indexesById.get(id);
		int[] returnValue;
		if (indexes != null)
		{
			returnValue = new int[indexes.size()];
			for (int i = 0; i < indexes.size(); i++)
				returnValue[i] = indexes.get(i);
		}
		else
			returnValue = new int[0];
		return returnValue;
	}
	public int getIdAt(int indexInArray)
	{
		try{
			// SparseIntArray returns 0 for a missing key, so unmapped positions give 0 rather than
			// -1.
			return this.idByIndex.get(indexInArray);
		}catch (Exception e){
			e.printStackTrace();
		}

		return -1;
	}
	public void setPaths(List<String> paths)
	{
		this.paths.clear();
		this.paths.addAll(paths);
	}
	public List<String> getPaths() { return this.paths; }
	public String getPath(int indexInArray)	{ return this.paths.get(indexInArray); }
	public int getPathCount() { return this.paths.size(); }
	public String getFullPath(String path)
	{
		// Layout 1000 uses the path's own position to pick its chapter file; layout 1001 just
		// prefixes rootPath, as in "/sd/b.epub:OEBPS/" + "ch1.html".
		if (this.version == 1000)
		{
			int index = this.paths.indexOf(path);
			return buildPath(index) + path;
		}
		return this.rootPath + path;
	}
	public int getChapterCount()
	{
		return this.book.getChaptersList().size();
	}
	public void rebuildIndex()
	{
		this.idByIndex.clear();
		this.indexesById.clear();
		int count = this.getPathCount();
		// Example: paths 0 to 3 with chapters A, none, B, none give ids A, A, B, B and indexesById
		// A to [0,1], B to [2,3]; paths before the first chapter stay unmapped.
		EPubChapter previous = null;
		for (int i = 0; i < count; i++)
		{
			EPubChapter chapter = this.book.getChapter(i);
			// a path without its own chapter belongs to the previous one
			if (chapter == null)
				chapter = previous;
			previous = chapter;
			if (chapter == null)
				continue;
			this.idByIndex.put(i, chapter.getChapterId());
			List<Integer> indexes = this.indexesById.get(chapter.getChapterId());
			if (indexes == null)
			{
				indexes = new ArrayList<Integer>();
				this.indexesById.put(chapter.getChapterId(), indexes);
			}
			indexes.add(i);
		}
	}
}

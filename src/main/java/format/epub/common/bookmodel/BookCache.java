/*
 * Holds one chapter's text model, built by parsing the chapter's xhtml file at dirPath + fileName.
 * The constructor wraps the model around the inherited image map. parseContent then drives a
 * PageTextBuilder, bound to that model, through an XhtmlReader.
 */
package format.epub.common.bookmodel;

import format.epub.common.book.BookApi;
import format.epub.common.core.xhtml.XhtmlReader;
import format.epub.common.b.Resource;
import format.epub.common.text.model.BookTextModel;

import java.util.HashMap;

public final class BookCache extends BookCacheBase {


	/**
	 * 解析章节的 xhtml 文件，写入文本模型
	 * @return 是否解析成功
	 */
	public boolean parseContent() {

		// The builder is bound before any write. The single zero byte is buffered so that every
		// paragraph the builder opens starts with it.
		PageTextBuilder textBuilder = new PageTextBuilder(this);
		textBuilder.bindModel();// 绑定EpubTextModel，可以写入文本内容
		textBuilder.bufferByte((byte) 0);
		XhtmlReader contentReader = new XhtmlReader(textBuilder,new HashMap<>() );

		boolean status = false;

		// dirPath and fileName are joined with no separator added.
		Resource resource = Resource.fromPath(dirPath + fileName);
		// A missing file leaves status false and the model empty. The closing line break is only
		// attempted after a read.
		if (resource.exists()) {
			status = contentReader.read(resource, "0#");
			textBuilder.appendLineBreak();
		}
		return status;
	}


	/***
	 * @param book
	 * @param dirPath 章节文件所在目录
	 * @param fileName 章节文件名
	 */
	public BookCache(BookApi book, String dirPath, String fileName, int chapterIndex) {
		super(book);
		this.dirPath = dirPath;
		this.fileName = fileName;
		// imageMap is initialised by the base class during super(book), so it already exists here.
		textModel = new BookTextModel(null, book.getLanguage(), imageMap);
		this.chapterIndex = chapterIndex;
	}

	public void onRelease() {
	}

	public String getFileName() {
		return fileName;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	private String dirPath;
	private String fileName;

	private int chapterIndex;

}

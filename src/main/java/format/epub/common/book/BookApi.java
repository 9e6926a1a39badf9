/*
 * Declares an EPUB book: reading metadata, storing chapters and looking one up by index, exposing
 * its file, path and cache directory, and taking language, title, tags and authors one value at a
 * time.
 */
package format.epub.common.book;

import format.epub.common.chapter.EPubChapter;
import format.epub.common.b.Resource;

import java.util.List;

/***
 * Epub图书类
 * 
 */
public interface BookApi {

	public boolean readMetaInfo();

	public void setEPubChapter(List<EPubChapter> chapterList);

	/**
	 * 获取图书路径
	 * 
	 * @return
	 */
	public String getBookPath();

	public List<EPubChapter> getChaptersList();

	public EPubChapter getChapter(int firstIndex);

	/**
	 * 获取图书缓存路径 自己处理拼接规则
	 * 
	 * @return
	 */
	public String getBookCacheDir();

	public Resource getFile();

	public String getLanguage();

	public void setLanguage(String value);

	public void setTitle(String value);

	public void addTag(String tag);

	public void addAuthor(String author);

	/**
	 * 创建书籍封面
	 */
	public void createBookCover();
}

/*
 * Shared state for one chapter's text: the book, its text model, a section tree under rootSection,
 * an image map and a map from anchor to PageInfo. PageTextBuilder fills the image and anchor maps
 * through the package-private putImage and putPageInfo while parsing. Readers then query the
 * anchor map through getPageInfo and getPageCount.
 */
package format.epub.common.bookmodel;

import format.epub.common.book.BookApi;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.image.ImageData;
import format.epub.common.image.ZLImageMap;
import format.epub.common.text.model.EpubTextModel;

import java.util.HashMap;

public abstract class BookCacheBase {

	/**
	 * 页面的文本内容
	 * */
	public EpubTextModel textModel;

	protected BookCacheBase(BookApi book) {
		this.book = book;
		this.bookCacheDir = book.getBookCacheDir();
	}

	public String getFilePath() {
		return book.getFile().getPath();
	}

	public BookApi getBook() {
		return book;
	}

	public ChapterListener getChapter() {
		return chapter;
	}

	public void setChapter(ChapterListener chapter) {
		this.chapter = chapter;
	}

	/**
	 * As filled by putPageInfo, anchor holds the model's name and pageCount holds the entry index
	 * where the anchor was registered, not a page total.
	 */
	public static final class PageInfo {
		public final String anchor;
		public final int pageCount;

		public PageInfo(String anchor, int pageCount) {
			this.anchor = anchor;
			this.pageCount = pageCount;
		}

	}

	public int getPageCount(String anchor) {
		PageInfo pi = getPageInfo(anchor);
		// An unregistered anchor yields 0, the same value as an anchor registered at entry 0.
		return pi != null ? pi.pageCount : 0;
	}

	public PageInfo getPageInfo(String anchor) {
		return pageInfos.get(anchor);
	}

	/**
	 * The anchor is the map key, so registering the same anchor again replaces the earlier entry.
	 */
	void putPageInfo(String anchor, EpubTextModel model, int modelLenght) {
		pageInfos.put(anchor, new PageInfo(model.getName(), modelLenght));
	}

	void putImage(String id, ImageData image) {
		imageMap.put(id, image);
	}

	/**
	 * 书籍缓存目录
	 * */
	protected String bookCacheDir;
	/**
	 * Book
	 * */
	public final BookApi book;
	private ChapterListener chapter;
	/**
	 * ImageList
	 * */
	protected final ZLImageMap imageMap = new ZLImageMap();
	/**
	 * 目录节点的根
	 * */
	public final Section rootSection =  new Section();
	protected final HashMap<String, EpubTextModel> textModels = new HashMap<String, EpubTextModel>();
	/**
	 * 保存锚点和对应的条目位置。
	 * */
	protected HashMap<String, PageInfo> pageInfos = new HashMap<String, PageInfo>();
}

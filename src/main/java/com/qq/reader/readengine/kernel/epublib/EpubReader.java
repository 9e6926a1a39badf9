/*
 * Adapts the EPUB engine to the shared read-engine base. It opens a book either fresh or at a
 * saved mark, splits a packed character offset into a paragraph/element/char ViewPosition, and
 * seeks the page provider there. It also builds bookmarks and progress text and follows link
 * clicks inside the book. Opening goes through the engine's open or openAt with two listeners: one
 * posts message 1247 when page counting finishes, the other replaces the stored chapter marks when
 * chapters load. Jumps and successful opens rerun setupLinkHandler so the drawer's link callback
 * captures the current bookmark cache, and static helpers delete cached EPUB data.
 */
package com.qq.reader.readengine.kernel.epublib;

import android.os.Message;
import android.util.Pair;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.readpage.EpubUpgrader;
import com.qq.reader.plugin.tts.EpubDataStarter;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.PageCounter;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.page.EpubPageDrawer;

import format.epub.action.LinkActionHandler;
import format.epub.action.UrlCallback;
import format.epub.common.bookmodel.BookCacheBase;
import format.epub.common.bookmodel.PageCountManager;
import format.epub.common.book.BookApi;
import format.epub.common.book.EPubBook;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.EpubCachePaths;
import format.epub.common.utils.EpubResources;
import format.epub.common.utils.EpubUtils;
import format.epub.image.ImageCache;
import format.epub.view.ViewPosition;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EpubReader extends BaseReadEngine {

	/**
	 * Link handler most recently given to the page drawer; each setupLinkHandler call replaces it
	 * with a new instance.
	 */
	private LinkActionHandler styleLoader;

	/**
	 * The page provider is created first because the TTS starter is built on it; the resource and
	 * image cache objects are constructed but not kept in any field.
	 */
	public EpubReader() {
		this.layout = new EpubPageProvider();
		ttsPlayer = new EpubDataStarter(layout);
		new EpubResources(ReaderApplication.getApplicationImp()
				.getApplicationContext());
		new ImageCache();
	}

	/**
	 * Returns the engine's page count, which loadPosition compares with a position's chapter index
	 * to choose between seeking inside the loaded chapter and jumping to another one.
	 */
	public int getChapterIndex() {
		return ((EpubEngine)book).getPageCount();
	}



	/**
	 * Returns null when no book is loaded, for type 3, or when any step throws. Types 0 and 7 give
	 * a UserMark whose chapter id is looked up by book path and offset; every other type gives a
	 * LocalMark. Both kinds then receive the same start offset, description, percent text, author,
	 * encoding 101 and net id.
	 */
	@Override
	public Mark getMarkAt(int type) {
		Mark bookmark = null;
		try {
			if (book == null || 3 == type) {
				return bookmark;
			}
			BookInfo bookModel = book.getBookModel();
			long startPoint = getCurrentPosition().getCharOffset();
			double rawPercent = getProgress();
			String pageContent = layout.getChapterTitle();
			// An empty chapter title falls back to a fixed placeholder, so the mark always has a
			// description.
			if (pageContent.length() == 0) {
				pageContent = "[图片]";
			}
			String percent;
			// Progress above 1 is clamped before formatting; for example, a raw value of 1.03 is
			// formatted as 1.0.
			if (rawPercent > 1) {
				percent = DisplayUtils.formatPercent(1.0);
			} else {
				percent = DisplayUtils.formatPercent(rawPercent);
			}

			if (type == 0
					|| type == 7) {
				bookmark = new UserMark(bookModel.getBookNetId(), bookModel
						.getBookPath(), bookModel.getBookName(), MarkDbHandler.getInstance()
						.getChapterId(bookModel.getBookPath(), startPoint), 0L,
						startPoint, type, System.currentTimeMillis(), percent,
						pageContent);

			} else {
				bookmark = new LocalMark(bookModel.getBookName(), bookModel
						.getBookPath(), bookModel.getLength(), type, true);

			}

			String bookAuthor = bookModel.getAuthor();
			bookmark.setStartPoint(startPoint).setDescriptionStr(pageContent)
					.setPercentStr(percent).setAuthor(bookAuthor).setEncoding(
							101).setBookId(bookModel.getBookNetId());
		} catch (Exception e) {
			MonitorLog.log("YT", "bulidBookmark Exception : " + e.toString());
			return null;
		}

		return bookmark;
	}

	@Override
	public void reloadChapter(boolean restoreProgress, boolean requestPrevious,
			boolean updateLayout) {
	}

	@Override
	public long getTotalLength() {
		// The total is the text length reported at the last paragraph (index paragraphCount - 1)
		// of the current page model, or 0 when no model is loaded.
		EpubTextModel model = ((EpubEngine) book).getCurrentPage();
		return model != null ? model
				.getTextLength(model.getParagraphCount() - 1) : 0;
	}

	@Override
	public boolean loadPosition(TextPosition tp, boolean parseRest,
			boolean showOnly, boolean useResume) throws IOException {
		// EpubUtils splits this one offset into chapter, paragraph, element and char indexes. A
		// matching chapter is sought within, while any other chapter goes through jumpToChapter.
		// The method returns true either way and does not use the jump's result.
		long p = tp.getCharOffset();
		int nnChapter = EpubUtils.getChapterIndex(p);
		if (nnChapter == getChapterIndex()) {
			ViewPosition vp = new ViewPosition(EpubUtils.getParagraphIndex(p),
					EpubUtils.getElementIndex(p), EpubUtils.getCharIndex(p));

			((EpubPageProvider) layout).seekTo(vp, showOnly);
		} else {
			jumpToChapter(nnChapter, tp, showOnly);
		}
		return true;
	}

	public int locatePage(long pageIndex, long pageCount) {
		return ((EpubPageProvider) layout)
				.countCharsBetween(pageIndex, pageCount);
	}

	/**
	 * Returns false only for a negative index. Otherwise it seeks to the offset's
	 * paragraph/element/char (offset 0 when tp is null) and rebuilds the link handler even when
	 * isPageValid reports the chapter invalid, returning that validity.
	 */
	private boolean jumpToChapter(int chapterIndex, TextPosition tp,
			boolean moveToChapter) {
		if (chapterIndex < 0)
			return false;
		EpubEngine epubBook = (EpubEngine) book;
		boolean isJumpSuccess = epubBook.isPageValid(chapterIndex);

		long p = 0L;
		if (tp != null) {
			p = tp.getCharOffset();
		}
		ViewPosition vp = new ViewPosition(EpubUtils.getParagraphIndex(p),
				EpubUtils.getElementIndex(p), EpubUtils.getCharIndex(p));
		
		if (vp != null)
			((EpubPageProvider) layout).seekTo(vp, moveToChapter);
		setupLinkHandler(epubBook.getBookmarks());
		return isJumpSuccess;
	}

	/**
	 * 跳转到指定的章节名和锚点
	 * 
	 * @param titleName
	 *            章节名
	 * @param tp
	 *            文字位置
	 * @param anchorPoint
	 *            锚
	 */
	public boolean jumpToAnchor(String titleName, TextPosition tp,
			String anchorPoint) {

		ViewPosition vp = null;
		EpubEngine epubBook = (EpubEngine) book;
		boolean isJumpSuccess = epubBook.hasTitle(titleName);

		if (isJumpSuccess) {
			// Without an anchor the position comes from tp, or from offset 0. With an anchor, its
			// page info gives the paragraph index (pageCount) at element 0, char 0; an unknown
			// anchor leaves vp null, so no seek happens but the title check still decides the
			// result.
			if (anchorPoint == null) {
				long p = 0L;
				if (tp != null) {
					p = tp.getCharOffset();
				}

				vp = new ViewPosition(EpubUtils.getParagraphIndex(p),
						EpubUtils.getElementIndex(p), EpubUtils.getCharIndex(p));
			} else {
				BookCacheBase.PageInfo anchor = epubBook.getBookmarks()
						.getPageInfo(anchorPoint);
				if (anchor != null)
					vp = new ViewPosition(anchor.pageCount, 0, 0);

			}

			if (vp != null)
				((EpubPageProvider) layout).seekToPosition(vp);
			setupLinkHandler(epubBook.getBookmarks());
		}

		return isJumpSuccess;
	}

	/**
	 * Opens the book through the engine and returns whether that succeeded; a null book or model,
	 * or any Throwable, counts as failure. Timing splits bracket the open.
	 */
	@Override
	public boolean needsDownload() {
		boolean loadingResult = false;
		ReaderApplication.timeLog.reset();
		ReaderApplication.timeLog.addSplit("openBook start");
		if (book != null) {
			final EPubBook epub = (EPubBook) book.getBookModel();
			if (epub != null) {
				try {
					loadingResult = ((EpubEngine) book)
							.open(new PageCountManager.PageCountListener() {
								@Override
								public void onFinished() {
									handler
											.sendEmptyMessage(1247);
								}
							}, new ChapterListener() {
								@Override
								public void onChaptersLoaded(
										List<EPubChapter> chapters,
										boolean reLoadedChapters) {
									// When the engine reports the chapters were loaded again,
									// previously stored marks for this path are removed before the
									// new chapter marks are saved.
									if (reLoadedChapters) {
										MarkDbHandler.getInstance()
												.removeMarks(
														epub.getBookPath(),
														false);
									}

									// Each chapter becomes a type-2 LocalMark carrying its free
									// value as percent text, its level, start offset, the book
									// encoding and its name; the whole array is saved in one call.
									if (chapters != null && chapters.size() > 0) {
										Mark[] chps = new Mark[chapters.size()];
										int bi = 0;
										for (EPubChapter ch : chapters) {
											chps[bi] = new LocalMark(epub
													.getBookName(), epub
													.getBookPath(), epub
													.getLength(),
													2, false);

											chps[bi].setPercentStr(String
													.valueOf(ch.getFree()));
											chps[bi]
													.setChapterMarkLevel(ch
															.getChapterLevel());
											chps[bi].setStartPoint(
													ch.getQtextPosition()
															.getCharOffset())
													.setEncoding(
															epub.getEncoding())
													.setDescriptionStr(
															ch.getChapterName());
											bi++;
										}
										MarkDbHandler.getInstance().saveMarks(
												epub.getBookPath(), chps, true);
									}

								}

								// True only when chapter marks are already stored for the book
								// path.
								@Override
								public boolean canParse(BookApi bookModel) {
									Mark[] marks = MarkDbHandler.getInstance()
											.getChapterMarks(bookModel.getBookPath());
									if (marks != null && marks.length > 0) {

										return true;
									}
									return false;
								}
							});
				} catch (Throwable e) {
					e.printStackTrace();
					loadingResult = false;
				}
			}

		}
		ReaderApplication.timeLog.addSplit("openBook end");
		ReaderApplication.timeLog.dumpToLog();
		return loadingResult;
	}

	/**
	 * First attempt, with the retry still allowed.
	 */
	boolean openBookmark(Mark bookmark) {
		return openFromBookmark(bookmark, false);
	}

	/**
	 * Opens the engine at the mark's chapter, lets EpubUpgrader adjust the mark's start point,
	 * then seeks to the mark's possibly changed offset. On success it upgrades marks and notes and
	 * sends message 1127. If an attempt made with forceNoUpgrade false fails, the finally block
	 * makes one more attempt with the flag set to true, so at most two attempts run. A failed
	 * attempt with the flag true, or a null book model, sends message 1117.
	 */
	boolean openFromBookmark(final Mark bookmark, boolean forceNoUpgrade) {
		boolean result = false;
		ReaderApplication.timeLog.reset();
		ReaderApplication.timeLog.addSplit("openEpubBook start");
		if (book != null) {
			final EPubBook epub = (EPubBook) book.getBookModel();
			if (epub != null) {
				try {
					String title = bookmark.getBookName();
					String author = bookmark.getAuthor();
					bookmark.getBookShortName();
					int chapterIndex = EpubUtils.getChapterIndex(bookmark
							.getStartPoint());
					epub.setBookName(title);
					epub.setAuthor(author);
					EpubEngine eb = (EpubEngine) book;

					result = eb.openAt(chapterIndex,
								new PageCountManager.PageCountListener() {
									@Override
									public void onFinished() {
										handler
												.sendEmptyMessage(1247);
									}
								}, new ChapterListener() {
									@Override
									public void onChaptersLoaded(
											List<EPubChapter> chapters,
												boolean reLoadedChapters) {
										if (reLoadedChapters) {
											MarkDbHandler
													.getInstance()
													.removeMarks(
															epub.getBookPath(),
															false);
										}

										if (chapters != null
												&& chapters.size() > 0) {
											Mark[] chps = new Mark[chapters
													.size()];
											int bi = 0;
											for (EPubChapter ch : chapters) {
												chps[bi] = new LocalMark(epub
														.getBookName(), epub
														.getBookPath(), epub
														.getLength(),
														2, false);

												chps[bi]
														.setPercentStr(String
																.valueOf(ch
																		.getFree()));
												chps[bi].setChapterMarkLevel(ch
														.getChapterLevel());
												chps[bi]
														.setStartPoint(
																ch
																		.getQtextPosition()
																		.getCharOffset())
														.setEncoding(
																epub
																		.getEncoding())
														.setDescriptionStr(
																ch.getChapterName());
												bi++;
											}
											MarkDbHandler.getInstance()
													.saveMarks(
															epub.getBookPath(),
															chps, true);
										}

									}

									@Override
									public boolean canParse(BookApi bookModel) {
										Mark[] marks = MarkDbHandler
												.getInstance().getChapterMarks(
														bookModel.getBookPath());
										if (marks != null && marks.length > 0) {

											return true;
										}
										return false;
									}
								});

						// The chapter index is read again after upgradeMarkStartPoint. If it now differs,
						// success depends only on whether that chapter is valid.
						EpubUpgrader.upgradeMarkStartPoint(eb, bookmark);

					if (chapterIndex != EpubUtils.getChapterIndex(bookmark
							.getStartPoint())) {
						result = eb.isPageValid(EpubUtils.getChapterIndex(bookmark
								.getStartPoint()));
					}

					if (result) {
						long p = 0L;
						if (bookmark != null) {
							p = bookmark.getStartPoint();
						}
						ViewPosition vp = new ViewPosition(EpubUtils.getParagraphIndex(p), EpubUtils.getElementIndex(p),
								EpubUtils.getCharIndex(p));

						if (vp != null)
							((EpubPageProvider) layout).seekToPosition(vp);
						setupLinkHandler(eb.getBookmarks());
					}

				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// 打开失败时再重试一次
					if (!result && !forceNoUpgrade) {
						// Returning here replaces this attempt's result and skips its messages;
						// the retry passes true, so it cannot recurse again.
						return openFromBookmark(bookmark, true);
					}
				}
			} else {
				// Treats a missing model as final, so the failure message is still sent below.
				forceNoUpgrade = true;
			}
		}
		ReaderApplication.timeLog.addSplit("openEpubBook end");
		ReaderApplication.timeLog.dumpToLog();
		if (result) {
			try {
				// Upgrade errors are only printed and leave the successful result unchanged.
				EpubUpgrader.upgradeMarks((EpubEngine) book);
				EpubUpgrader.upgradeNotes((EpubEngine) book);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = Message.obtain();
			msg.what = 1127;
			handler.sendMessage(msg);
		} else if (forceNoUpgrade) {
			Message msg = Message.obtain();
			msg.what = 1117;
			handler.sendMessage(msg);
		}

		return result;
	}

	@Override
	public int getPageState() {
		int result = super.getPageState();
		// When the base reports state 1, the link handler is rebuilt from the engine's current
		// bookmark cache.
		if (result == 1) {
			setupLinkHandler(((EpubEngine) book).getBookmarks());
		}
		return result;
	}

	@Override
	public int getChapterCount() {
		int result = super.getChapterCount();
		// A result of 1 triggers the same link-handler rebuild as getPageState.
		if (result == 1) {
			setupLinkHandler(((EpubEngine) book).getBookmarks());
		}
		return result;
	}

	@Override
	public boolean jumpToMark(Mark mark) {

		return openBookmark(mark);
	}

	/**
	 * Does nothing for a null cache. Otherwise it installs a new LinkActionHandler on the page
	 * drawer with a callback for clicked urls, and sends message 1116 after every click, whether
	 * or not the url was followed.
	 */
	public void setupLinkHandler(final BookCacheBase cache) {
		if (cache == null)
			return;

		styleLoader = new LinkActionHandler();
		((EpubPageDrawer) getDisplayInfo()).setLinkHandler(styleLoader,
				new UrlCallback() {
					@Override
					public void onUrlClick(String url) {
						if (cache != null) {
							EpubEngine eb = (EpubEngine) book;

							// The url is split at its first '#'. A url with no '#', or ending in
							// '#', is not followed. For example, "ch2.html#n3" while the current
							// bookmark file is "ch1.html" goes to jumpToAnchor("ch2.html", null,
							// "n3"). A part that ends with the current file name, or equals "0",
							// is resolved in the captured cache instead.
							int index = url.indexOf('#');
							if (index >= 0 && index + 1 != url.length()) {
								String titleName = url.substring(0, index);

								if (titleName.endsWith(eb.getBookmarks()
										.getFileName())
										|| titleName.equals("0")) {
									BookCacheBase.PageInfo anchor = cache.getPageInfo(url
											.substring(index + 1));
									 if (anchor != null) {
									 // Only page infos whose anchor field is null lead to a seek,
									 // to their paragraph index at element 0, char 0.
									 if (anchor.anchor == null) {
									 ViewPosition vp =
									 new ViewPosition(anchor.pageCount, 0, 0);
	                                         ((EpubPageProvider)layout).seekToPosition(vp);
	                                     }  
									 }
								} else {
									jumpToAnchor(url.substring(0, index), null,
											url.substring(index + 1));
								}

							}
						}
						Message msg = handler.obtainMessage();
						msg.what = 1116;
						handler
								.sendMessage(msg);
					}
				});
	}

	@Override
	public Double getProgress() {
		EpubEngine epub = (EpubEngine) book;
		if (epub == null)
			return Double.valueOf(0);

		// The engine combines the layout's progress with the current position into a ratio; 0 is
		// returned when no book is loaded.
		return epub.getRatio(layout.getProgress(), this.getCurrentPosition());
	}

	@Override
	public String getPageProgressText() {
		String strProgress = "";
		if (layout == null)
			return strProgress;

		if (book instanceof EpubEngine == false) {
			return strProgress;
		}
		EpubEngine engine = (EpubEngine) (book);
		StringBuffer buffer = new StringBuffer();
		int pageIndex = 0;// 当前页
		int pageCount = 0;// 当前章节的页总数
		PageCounter counter = null;
		try {
			Pair pair = engine.getCurrentPosition();
			pageIndex = (Integer) pair.first;
			pageCount = (Integer) pair.second;
			counter = layout.getPageCounter();
		} catch (Exception e) {
			e.printStackTrace();
		}

		pageIndex = pageIndex > 0 ? pageIndex : 1;
		int sum = counter != null ? pageIndex + counter.getOffset() : pageIndex;
		if (sum <= 0 || pageCount <= 0) {
			strProgress = "";
		} else {
			strProgress = buffer.append(sum).append("/").append(pageCount)
					.toString();
		}

		return strProgress;
	}

	@Override
	public boolean nextPage() {
		// Each call replaces the engine's page-count listener with one posting 1247, then pages
		// through the base class.
		EpubEngine epubBook = (EpubEngine) book;
		if (epubBook == null) {
			return false;
		}

		epubBook
				.setListener(new PageCountManager.PageCountListener() {
			@Override
			public void onFinished() {
				handler
						.sendEmptyMessage(1247);
			}
		});

		return super.nextPage();
	}
	
	@Override
	public boolean scrollBy(float x) {

		// Here the listener is replaced only after the base scroll has run.
		boolean scrollBy = super.scrollBy(x);
		EpubEngine epubBook = (EpubEngine) book;

		epubBook
				.setListener(new PageCountManager.PageCountListener() {
			@Override
			public void onFinished() {
				handler
						.sendEmptyMessage(1247);
			}
		});

		return scrollBy;
	}

	@Override
	public int getPageTotal() {
		return 3;
	}

	/**
	 * Deletes the whole EPUB cache root if it exists.
	 */
	public static void clearCache() {

		File cacheFile = new File(EpubCachePaths.cacheRoot);
		if (cacheFile != null && cacheFile.exists()) {
			DisplayUtils.deleteFile(cacheFile);
		}
	}

	/**
	 * The folder path is the cache root followed by the full path's hashCode and the file name
	 * without its last extension; "/sd/books/a.epub" maps to cacheRoot + hash + "a". Null paths,
	 * paths without '/', and file names without '.' are ignored.
	 */
	public static void removeCachedFile(String filePath) {
		if (filePath == null)
			return;

		int code = filePath.hashCode();
		String cachePath = null;

		int startIndex = filePath.lastIndexOf("/");
		if (startIndex == -1) {
			return;
		} else {
			String fileName = filePath.substring(startIndex + 1);
			startIndex = fileName.lastIndexOf(".");
			if (startIndex == -1) {
				return;
			} else {
				fileName = fileName.substring(0, startIndex);
				cachePath = new StringBuffer().append(EpubCachePaths.cacheRoot)
						.append(code).append(fileName).toString();
			}

		}
		File cacheFile = new File(cachePath);
		if (cacheFile != null && cacheFile.exists()) {
			DisplayUtils.deleteFile(cacheFile);
		}

	}

}

/*
 * Builds the offline set of built-in books from a bundled JSON list asset chosen by preload type
 * and passes the marks to InternalBookManager as a TYPE_BUILD_BY_ALL save. run maps the type to a
 * list file and keeps AppConfig.offlineReady true around the build. Each entry is skipped if its
 * book is already marked or downloading; otherwise a mark is made by one of two routes. Entries
 * with download info get a factory mark. The rest get an OnlineTag and a comic, audio or local
 * mark, where plain books first copy their bundled file to the tag's path. Per-book asset names
 * are the list's base name plus the entry index, e.g. "boy3" for content and "boy3.p" for cover
 * options.
 */
package com.qq.reader.module.bookshelf.internalbook;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.db.handle.MonitorCache;
import com.qq.reader.common.download.task.DownloadTaskManager;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.model.MonitorRecord;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.cservice.download.book.BookDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.MarkFactory;
import com.qq.reader.module.comic.mark.ComicBookMark;
import com.qq.reader.module.bookstore.qnative.format.BookFormatInfo;
import com.qq.reader.qplugin.local.TingBookMark;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalLocalBookBuildTask extends ReaderShortTask {
	private int mUserPreType;

	InternalLocalBookBuildTask(int userPreType) {
		mUserPreType = userPreType;
	}

	@Override
	public void run() {
		super.run();
		copyInternalOnlineBook(mUserPreType,
				ReaderApplication.getApplicationImp());
	}

	private void copyInternalOnlineBook(int mUserPreType, Context mContext) {
		AppConfig.offlineReady = true;
		String mPreFilename = null;
		// Types 0 to 3 select all, boy, girl and publish lists; any other type leaves the name
		// null.
		switch (mUserPreType) {
		case 0:
			mPreFilename = "all.txt";
			break;

		case 1:
			mPreFilename = "boy.txt";
			break;

		case 2:
			mPreFilename = "girl.txt";
			break;

		case 3:
			mPreFilename = "publish.txt";
			break;
		default:
			break;
		}

		copyInternalOnlineBook(mPreFilename, mContext);
		AppConfig.offlineReady = false;
	}

	private void copyInternalOnlineBook(String preFilename, Context context) {
		BookDownloadTask mDownloadTask = (BookDownloadTask) DownloadTaskManager
				.getByType(1001);

		// Cuts at the first dot, so "girl.txt" gives the prefix "girl".
		String newPreFilename = preFilename.substring(0,
				preFilename.indexOf("."));
		InputStream isInfo = null;
		try{
		try {
			isInfo = context.getResources().getAssets().open(preFilename);
			int size = isInfo.available();
			byte[] buffer = new byte[size];
			isInfo.read(buffer);
			String text = new String(buffer, "UTF-8");
			JSONArray jsonArray = new JSONArray(text);
			List<Mark> marks = new ArrayList<Mark>();
			Mark mark = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				mark = null;
				// The index counts every array position, skipped entries included, so entry 2 of
				// girl.txt is always "girl2".
				String filenamePre = newPreFilename + i;
				JSONObject jsonOnline = jsonArray.getJSONObject(i);
				String sBookNetId = jsonOnline.optString("bookid");
				String name = jsonOnline.getString("bookname");
				String authorName = jsonOnline.getString("author");
				// A non-numeric bookid throws here; the outer catch then drops the whole list and
				// nothing is saved.
				if (MarkDbHandler.getInstance().getMark(
						sBookNetId) != null
						|| mDownloadTask.findTaskByBookId(Long
								.parseLong(sBookNetId)) != null)
					continue;
				int resType = jsonOnline.optInt("resType");
				String sCoverUrl = "";
				// resType 3 uses a comic cover, 2 an audio cover at size 150, and anything else a
				// book cover.
				if (resType == 3) {
					sCoverUrl = DisplayUtils.getComicCoverUrl(Long
							.parseLong(sBookNetId));
				} else {
					if(resType == 2) {
						sCoverUrl = DisplayUtils.getAudioCoverUrl(Long.parseLong(sBookNetId), false, 150);
					} else {
						sCoverUrl = DisplayUtils
							.getBookCoverUrl(Long.valueOf(sBookNetId));
					}
				}
				int chapterCount = jsonOnline
						.optInt("chaptercount");
				jsonOnline.optString("bookformat");
				int drmInfo = jsonOnline.optInt("drm");
				int finished = jsonOnline.optInt(
						"finished", 1);
				String lastChapterName = jsonOnline
						.optString("lastChapterName");
				String downloadInfo = jsonOnline
						.optString("downloadinfo");
				BookFormatInfo ifo = new BookFormatInfo();
				ifo.parse(downloadInfo);
				OnlineTag onlineTag = null;
				// This route creates no OnlineTag, so the monitor record below falls back to the
				// mark's own id.
				if (ifo.hasDownloadInfo()) {
					mark = MarkFactory
							.createMark(
									Long.parseLong(sBookNetId),
									name, authorName,
									downloadInfo);
					String filename = filenamePre + ".p";
					if (mark != null) {
						ImageLoader
								.getInstance(context)
								.loadImage(mark.getImagePath(),
										ImageOptionsProvider
												.getInstance()
												.getOptions(filename));
					}
				} else {
					// Local book info forces resType 4, which routes the entry to the LocalMark
					// branch without a file copy.
					if (ifo.isLocalBook()) {
						resType = 4;
					}
					String path = ifo.getFilePath();
					onlineTag = new OnlineTag(sBookNetId,
							"", 0);
					onlineTag.setBookName(name).setAuthor(authorName)
							.setCurChapter(1).setTotalChapterCount(chapterCount)
							.setCoverUrl(sCoverUrl).setBookPath(path)
							.setDrmFlag(drmInfo)
							.setFinished(finished)
							.setResType(resType)
							.setUpdateTime(
									System.currentTimeMillis())
							.setLastChapterName(lastChapterName);
					onlineTag.setReadPoint(0);
					onlineTag
							.setOperationTime(System.currentTimeMillis());

					// Comic, audio and local entries save their tag at once. Any other type saves
					// its tag only when the bundled content was copied to the book path. If that
					// copy fails, mark stays null and the book is dropped.
					if (resType == 3) {
						OnlineTagDao.getInstance().saveTag(onlineTag);
						try {
							mark = new ComicBookMark(
									Long.parseLong(sBookNetId),
									name);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if(resType ==2) {
						OnlineTagDao.getInstance().saveTag(onlineTag);
						mark = new TingBookMark(Long.parseLong(sBookNetId), name);
					} else if (resType == 4) {
						OnlineTagDao.getInstance().saveTag(onlineTag);
						mark = new LocalMark(name, "", 0,
								4, false);
					} else if (copyOnlineAssetsToSDcard(context,
							onlineTag, filenamePre, false, drmInfo)) {
						OnlineTagDao.getInstance().saveTag(onlineTag);
						mark = new LocalMark(name, "", 0,
								4, false);
					}
					if (mark != null) {
						mark.setPercentStr("0.0%")
								.setAuthor(authorName)
								.setDescriptionStr("");
						mark.setStarPointStr("headpage");
						mark.setHasNewContent(false);
						// The shelf identity is taken from the tag, so the mark and OnlineTagDao
						// share one id.
						mark.setId(onlineTag.getId());
						mark.setBookId(Long.valueOf(onlineTag.getId()));
						mark.setFinished(finished);
					}
					// The cover is requested for every entry on this route, even when no mark was
					// made.
					copyOnlineAssetsToSDcard(context,
							onlineTag, filenamePre, true, drmInfo);
				}
				if (mark != null) {
					mark.setReadTime(0);
					mark.setNetChannel("{\"origin\":\"1353\"}");
					if (onlineTag != null) {
						MonitorCache.getInstance().saveMonitor(
								new MonitorRecord(onlineTag
										.getId(), mark
										.getNetChannelId()));
					} else {
						MonitorCache.getInstance()
								.saveMonitor(new MonitorRecord(
										mark.getId(), mark
												.getNetChannelId()));
					}
					// For unfinished books the update time is set back 4,320,000 ms, which is 72
					// minutes, and then converted to seconds.
					if (finished == 0) {
						mark.setLastUpdateTime((System
								.currentTimeMillis() - 4320000l) / 1000);
						mark.setLastUpdateChapter(lastChapterName);
					}
					mark.setCoverUrl(sCoverUrl);
					marks.add(mark);
				}
			}

			// An empty result leaves InternalBookManager untouched, so its flags and stored ids do
			// not change.
			if (marks.size() > 0) {
				InternalBookManager.getInstance().saveBooks(marks,
						InternalBookManager.TYPE_BUILD_BY_ALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}finally{
			if(isInfo!=null)
			{
				try {
					isInfo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Has two modes. With isCover it only asks ImageLoader to load the tag's cover under the
	 * "<name>.p" options and returns true. Otherwise it copies the asset named filename to the
	 * tag's book path, returning true if that file already exists or the copy finishes. It returns
	 * false for a drm value other than 0 or 1 or on any exception.
	 */
	private static boolean copyOnlineAssetsToSDcard(Context context,
			OnlineTag onlineTag, String filename, boolean isCover, int drm) {
		InputStream is = null;
		BufferedOutputStream fos = null;
		File created = null;
		try {
			if (isCover) {
				filename += ".p";
				com.qq.reader.common.imageloader.ImageLoader
						.getInstance(context)
						.loadImage(onlineTag.getCoverUrl(),
								com.qq.reader.common.imageloader.ImageOptionsProvider
										.getInstance().getOptions(filename));
			} else {
				String path = onlineTag.getBookPath();
				File file = new File(path);
				if (!file.exists()) {
					// created tracks a newly made file until it is fully written, so the finally
					// block can delete a partial one.
					created = file;
					File dir = file.getParentFile();
					if (com.qq.reader.common.utils.FileUtils.mkdirs(dir)) {
						file.createNewFile();
					}
					fos = new BufferedOutputStream(new FileOutputStream(file));
				} else {
					return true;
				}
				if (drm == 0) {
					is = context.getResources().getAssets().open(filename);
				} else if (drm == 1) {
					is = context.getResources().getAssets().open(filename);
				} else {
					// This early return still passes through finally, which closes the stream and
					// deletes the empty new file.
					return false;
				}
				int read = -1;
				// Copies in chunks of 20 × 1024 = 20480 bytes.
				byte[] buffer = new byte[1024 * 20];
				while ((read = is.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
				}
				fos.flush();
				// Clearing the reference marks the copy as complete, so the file survives the
				// finally block.
				created = null;
			}
		} catch (Exception e) {
			com.qq.reader.common.monitor.MonitorLog.log(
					"copyOnlineAssetsToSDcard", e.toString());
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				com.qq.reader.common.monitor.MonitorLog.log(
						"copyOnlineAssetsToSDcard Stream close", e.toString());
			}
			if (created != null) {
				created.delete();
			}
		}
		return true;
	}
}

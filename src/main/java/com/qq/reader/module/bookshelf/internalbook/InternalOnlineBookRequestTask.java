/*
 * Requests recommendation data from the server and turns the first six recommended books into
 * built-in bookshelf marks saved as a TYPE_BUILD_BY_ONLINE batch. The callback ignores responses
 * once InternalBookManager is done, reads content.cardlist[0].data and schedules a ReaderIOTask to
 * process that array. Each new book becomes a LocalMark whose id and book id are the item_id, with
 * stat_params as its net channel when present, plus a monitor record.
 */
package com.qq.reader.module.bookshelf.internalbook;

import android.text.TextUtils;

import com.qq.reader.appconfig.ServerConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.MonitorCache;
import com.qq.reader.common.download.task.DownloadTaskManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.monitor.model.MonitorRecord;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.download.book.BookDownloadTask;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求推荐书籍，并将其作为内置书籍加入书架.
 */
class InternalOnlineBookRequestTask extends ReaderProtocolJSONTask {

	/**
	 * Exactly this many entries are used; a shorter array is ignored entirely.
	 */
	private static final int MAX_BOOK_COUNT = 6;

	private ReaderTaskCallback listener = new ReaderTaskCallback() {
		@Override
		public void onConnectionRecieveData(ReaderProtocolTask task, String url,
				long count) {

			// 导入数据已经完成,无需继续
			if (InternalBookManager.getInstance().isDone()) {
				return;
			}

			try {
				// The url parameter is parsed as the JSON response; if any level is missing, the
				// exception is caught below and the response is dropped.
				JSONObject json = new JSONObject(url);
				JSONObject contentJson = json.optJSONObject("content");
				JSONArray cardlistArray = contentJson
						.optJSONArray("cardlist");
				JSONObject cardlistObj = cardlistArray.optJSONObject(0);
				JSONArray dataArray = cardlistObj.optJSONArray("data");

				buildInternalBook(dataArray);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onConnectionError(ReaderProtocolTask task, Exception ex) {
			Logger.d("InternalOnlineBookRequestTask", ex.getMessage());
		}

	};

	InternalOnlineBookRequestTask(int preType) {
		mListener = listener;
		mUrl = ServerConfig.SERVER_URL + "select/getRecommendData?recSence=0";
		resetFaiedAutoTryedTime();
	}
	
	
	private void buildInternalBook(final JSONArray array){
		TaskScheduler.getInstance().addTask(new ReaderIOTask(){

			@Override
			public void run() {
				copyInternalOnlineBook(array);
			}
			
		});
		
	}

	// 生成内置书籍的Mark并保存
	private void copyInternalOnlineBook(JSONArray jsonArray) {

		// With fewer than six books nothing is saved, so the manager's online flag stays unset.
		if (jsonArray == null || jsonArray.length() < MAX_BOOK_COUNT) {
			return;
		}

		BookDownloadTask mDownloadTask = (BookDownloadTask) DownloadTaskManager
				.getByType(1001);

		List<Mark> marks = new ArrayList<Mark>();
		for (int i = 0; i < MAX_BOOK_COUNT; i++) {
			JSONObject jsonOnline = jsonArray.optJSONObject(i);
			// A missing entry ends the build without saving any marks already collected.
			if (jsonOnline == null) {
				return;
			}

			String sBookNetId = jsonOnline.optString("item_id");
			JSONObject extInfoObj  = jsonOnline.optJSONObject("ext_info");
			String name = extInfoObj.optString("title");
			String authorName = extInfoObj.optString("author");

			// Books already on the shelf or in a download task are skipped, so fewer than six may
			// be saved.
			if (MarkDbHandler.getInstance().getMark(sBookNetId) != null
					|| mDownloadTask.findTaskByBookId(Long.parseLong(sBookNetId)) != null)
				continue;

			String sCoverUrl = DisplayUtils.getBookCoverUrl(Long.valueOf(sBookNetId));

			Mark mark = new LocalMark(name, "", 0, 4, false);
			mark.setPercentStr("0.0%")
					.setAuthor(authorName)
					.setDescriptionStr("");
			mark.setStarPointStr("headpage");
			mark.setHasNewContent(false);
			mark.setId(sBookNetId);
			mark.setBookId(Long.parseLong(sBookNetId));
			mark.setReadTime(0);
			String statParam = jsonOnline.optString("stat_params");
			// When stat_params is empty, the mark keeps its default net channel.
			if(!TextUtils.isEmpty(statParam)){
				mark.setNetChannel(statParam);
			}
			
			MonitorCache.getInstance().saveMonitor(
					new MonitorRecord(mark.getId(), mark.getNetChannelId()));
			
			mark.setCoverUrl(sCoverUrl);
			marks.add(mark);

		}

		// Handing the batch over may first delete the previously saved offline books.
		if (marks.size() > 0) {
			InternalBookManager.getInstance().saveBooks(marks,
					InternalBookManager.TYPE_BUILD_BY_ONLINE);
		}
	}
}

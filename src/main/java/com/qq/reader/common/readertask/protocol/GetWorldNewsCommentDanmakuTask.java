/*
 * Fetches page comments and turns them into danmaku items for the caller's listener. It sets
 * itself as the task callback, parses and shortens each comment, hands each item the shared image
 * pool, then posts the list or an error to the main thread. cancel clears the listener so pending
 * results are dropped.
 */
package com.qq.reader.common.readertask.protocol;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.StringUtils;
import com.qq.reader.module.bookstore.qnative.card.danmaku.CardDanmakuData;
import com.qq.reader.module.danmaku.model.DanmakuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorldNewsCommentDanmakuTask  extends ReaderProtocolJSONTask implements ReaderTaskCallback {

	private DanmakuListener mDanmakuListener;
	private HashMap<String, Bitmap> mDanmakuImagePool;
	private Handler mHandler;

	public interface DanmakuListener {
		void onDanmakuReceived(List<DanmakuItem> items);

		void onDanmakuError();
	}

	public GetWorldNewsCommentDanmakuTask(DanmakuListener listener, HashMap<String, Bitmap> imagePool, String pageName, String platformBid, String appBid) {
		mDanmakuListener = listener;
		mDanmakuImagePool = imagePool;
		mListener = this;
		// Bound to the main looper so listener calls reach the UI thread, whichever thread
		// delivers the response.
		mHandler = new Handler(Looper.getMainLooper());
		mUrl = AppConfig3.Danmaku.commentDanmakuUrl +
				"?ctype=" + pageName + "&bid=" + platformBid + "&commentid=" + appBid;
	}

	@Override
	public void onConnectionRecieveData(ReaderProtocolTask task, final String response, long id) {
		final List<DanmakuItem> result = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A missing comment array is not an error; the listener still gets an empty list.
			JSONArray comment = jsonObject.optJSONArray("comment");
			if (comment != null) {
				int length = comment.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = comment.optJSONObject(i);
					CardDanmakuData item = new CardDanmakuData();
					item.setBackgroundId(19999);
					String content = obj.optString("content");
					content = EmotionParser.parse(content);
					content = StringUtils.normalize(content).replaceAll("\n", "");
					// Caps the text at 10 characters: a 14-character comment becomes its first 10
					// plus ..., a 10-character one stays as it is.
					if (content.length() > 10) {
						content = content.substring(0, 10) + "...";
					}
					// Checked after trimming, so comments emptied by emotion parsing or newline
					// removal are skipped.
					if (TextUtils.isEmpty(content)) {
						continue;
					}
					item.setText2(content);
					item.setRandom(1);
					item.setPriority(1);
					item.loadImages(ReaderApplication.getApplicationImp(), mDanmakuImagePool);
					result.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure takes the network-error path and returns, so no success is posted.
			onConnectionError(task, e);
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked inside run, so a cancel that happens before the posted task runs still
				// suppresses delivery.
				if (mDanmakuListener != null) {
					mDanmakuListener.onDanmakuReceived(result);
				}
			}
		});
	}

	@Override
	public void onConnectionError(ReaderProtocolTask task, Exception e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDanmakuListener != null) {
					mDanmakuListener.onDanmakuError();
				}
			}
		});
	}

	public void cancel() {
		mDanmakuListener = null;
	}
}

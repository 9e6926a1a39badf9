/*
 * Builds the share content for a WeChat share from a JSON payload, choosing the text and image by
 * the inherited `shareType`. Type 1 renders a card view to a cached image file and hands its local
 * URL to the listener. Type 2 sets a summary from a string resource. Any other type sets title and
 * extra data to the title wrapped in 《》. Each branch that completes then calls `loadCoverImage`.
 * Finishing a share reports a stat tagged with the share type.
 */
package com.qq.reader.share.card;

import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.capture.CaptureRenderer;
import com.qq.reader.common.capture.view.CaptureWXAppShareView;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheUtils;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.share.ShareInfo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureWxShare extends BaseShare {

	@Override
	public void loadShareData(String jsonData, ShareInfo shareInfo, ShareInfo.ShareDataListener listener) {
		try {
			JSONObject json = new JSONObject(jsonData);
			String title = json.optString("title");
			// A parse failure skips the switch and `loadCoverImage`, and only `onError` reaches
			// the listener.
			switch (shareType) {
				case 2:
					shareInfo.setSummary(ReaderApplication.getApplicationImp().getResources().getString(R.string.paypage_share_unlock_content, title));
					break;
				case 1:
					// This branch calls `onLoaded` or `onError` itself, and `loadCoverImage` still
					// runs afterwards.
					shareCapturedImage(title, shareInfo, listener);
					break;
				default:
					String summary = getTitle() + "《" + title + "》";
					shareInfo.setTitle(summary);
					shareInfo.setExtraData(summary);
					shareInfo.setSummary("");
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError();
			return;
		}
		loadCoverImage(listener);
	}

	private void shareCapturedImage(String title, ShareInfo shareInfo, ShareInfo.ShareDataListener listener) {
		String absolutePath = captureShareImage();
		if (!TextUtils.isEmpty(absolutePath)) {
			shareInfo.setImage(DisplayUtils.getLocalImageUrl(absolutePath));
			shareInfo.setSummary(getTitle() + "《" + title + "》");
			listener.onLoaded(shareInfo);
		} else {
			listener.onError();
		}
	}

	/**
	 * Returns the absolute path of the rendered image, or null when rendering fails.
	 */
	private String captureShareImage() {
		CaptureWXAppShareView.ShareData shareContext = new CaptureWXAppShareView.ShareData();
		shareContext.setBookId(getTid());
		// A non-numeric tid throws here and is swallowed, so the card renders without a cover URL.
		try {
			shareContext.setCoverUrl(DisplayUtils.getCoverUrlById(Long.parseLong(getTid())));
		} catch (Exception e) {
			// ignore
		}

		CaptureWXAppShareView shareView = new CaptureWXAppShareView(ReaderApplication.getApplicationImp());
		// The cache file is keyed by book id, so a tid of "123" always renders to "sharewx_123"
		// and each share overwrites it.
		File outFile = DiskCacheUtils.getCacheFile(3, "sharewx_" + shareContext.getBookId(), null);
		boolean success = CaptureRenderer.renderToFile(shareView, shareContext, DisplayUtils.dip2px(210f), DisplayUtils.dip2px(168f), 1024, outFile.getAbsolutePath());
		return success ? outFile.getAbsolutePath() : null;
	}

	@Override
	public void onShareFinished() {
		super.onShareFinished();
		HashMap<String, String> map = new HashMap<>();
		map.put("origin", String.valueOf(shareType));
		RDM.stat("event_C332", map, ReaderApplication.getApplicationImp());
	}

}

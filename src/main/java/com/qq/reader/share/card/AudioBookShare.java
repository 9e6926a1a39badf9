/*
 * Builds an audio-book share card. The fetched JSON response is parsed, a card is filled from its
 * "book" object and rendered into a cache file, and that file's path is handed to the listener.
 * loadShareData parses the text, finishShare reports success or error, and renderShareImage fills
 * the card fields and renders it.
 */
package com.qq.reader.share.card;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.capture.CaptureRenderer;
import com.qq.reader.common.capture.view.CaptureShareAudioBookView;
import com.qq.reader.common.imageloader.cache.disk.ImageLoaderConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.share.ShareDataLoadTask;
import com.qq.reader.share.ShareInfo;

import java.io.File;

import org.json.JSONObject;

public class AudioBookShare extends BaseShare {
   
    @Override
    public void loadShareData(String result, ShareInfo shareInfo, ShareDataListener loadListener) {
        // Any failure in parsing or rendering, JSON or otherwise, is reported through onError
        // instead of propagating.
        try {
            JSONObject jObject = new JSONObject(result);
            finishShare(jObject, shareInfo, loadListener);
        } catch (Exception e) {
            e.printStackTrace();
            loadListener.onError();
        }
    }
   
    private void finishShare(JSONObject jsObj, ShareInfo shareInfo, ShareDataListener loadListener) {
        String imagePath = renderShareImage(jsObj);
        // An empty path means there was no "book" object or the render failed. Only a real file
        // sets state 1, the image path as source and flag 0 before onLoaded.
        if (!TextUtils.isEmpty(imagePath)) {
            shareInfo.setState(1);
            shareInfo.setSourceUrl(imagePath);
            shareInfo.setFlag(0);
            loadListener.onLoaded(shareInfo);
        } else {
            loadListener.onError();
        }
    }
    
    /** 渲染图片 */
    private String renderShareImage(JSONObject jsObj) {
        CaptureShareAudioBookView.AudioBookData data = new CaptureShareAudioBookView.AudioBookData();
        boolean res = false;
        String localPath = null;
        JSONObject book = jsObj.optJSONObject("book");
        if (book != null) {
            data.setBookId(getTid());
            data.setCoverUrl(book.optString("cover"));
            // The card link is the audio-book share base plus the tid and a fixed query suffix.
            data.setUrl(AppConfig3.audioBookShareUrl + getTid() + "&g_f=10593");
            data.setAuthor(book.optString("author"));
            // The intro is trimmed and every ideographic space (U+3000) is removed, so indentation
            // made of full-width spaces does not reach the card.
            data.setSummary(book.optString("intro").trim().replace("\u3000", ""));
            data.setTitle(book.optString("title"));
            // The nickname is set only for a logged-in user; otherwise it stays unset.
            if (LoginManager.isLoggedIn()) {
                data.setNick(LoginManager.getLoginState().getNickName());
            }
            CaptureShareAudioBookView captureView = new CaptureShareAudioBookView(ReaderApplication.getApplicationImp());
            // The cache file name comes from the book id, so sharing the same book again writes to
            // the same path.
            File file = ImageLoaderConfig.getCacheFile(3, "share_" + data.getBookId(), null);
            localPath = file.getAbsolutePath();
            // The card is rendered at 375×667 dp converted to pixels, and the returned flag
            // decides whether the path is returned.
            res = CaptureRenderer.renderToFile(captureView, data, DisplayUtils.dpToPx(375.0F), DisplayUtils.dpToPx(667.0F), 1024, localPath);
        }
        return res ? localPath : null;
    }
    
    @Override
    protected ReaderNetTask createLoadTask(ShareDataListener loadListener) {
        ShareDataLoadTask shareDataLoadTask = new ShareDataLoadTask(this, this, loadListener);
        // The format receives the tid and the number 2, where BookShare passes 1 to the same
        // format.
        String str = String.format(AppConfig3.shareDataUrlFormat, getTid(), 2);
        shareDataLoadTask.setUrl(str);
        return shareDataLoadTask;
    }
}

/*
 * Builds a book share card image. The fetched JSON is parsed, a card is filled from its "book" and
 * "scoreInfo" objects and rendered into a cache file, and the path is returned to the listener.
 * loadShareData parses and finishShare reports the outcome, while renderShareImage fills and
 * renders the card. createLoadTask points the download task at the share data format with kind 1.
 */
package com.qq.reader.share.card;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.capture.CaptureRenderer;
import com.qq.reader.common.capture.view.CaptureShareBookView;
import com.qq.reader.common.imageloader.cache.disk.ImageLoaderConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.format.BookFormatInfo;
import com.qq.reader.share.ShareDataLoadTask;
import com.qq.reader.share.ShareInfo;

import java.io.File;

import org.json.JSONObject;

public class BookShare extends BaseShare {
    
    @Override
    public void loadShareData(String result, ShareInfo shareInfo,
            ShareDataListener loadListener) {
        try {
            JSONObject jObject = new JSONObject(result);
            BookFormatInfo info = new BookFormatInfo();
            // Any exception from this parse, as from the rest of the method, ends in onError.
            info.parseJsonObject(jObject.optJSONObject("downloadinfo"));
            // Both branches call finishShare in the same way, so every share type gets the
            // rendered card.
            switch (shareInfo.getShareType()) {
                case 1:
                    finishShare(jObject, shareInfo, loadListener);
                    break;
                default:
                    finishShare(jObject, shareInfo, loadListener);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadListener.onError();
        }
    }
    
    private void finishShare(JSONObject jsObj, ShareInfo shareInfo,
            ShareInfo.ShareDataListener loadListener) {
        String imagePath = renderShareImage(jsObj);
        // A non-empty path sets state 1, the path as source and flag 0, then calls onLoaded;
        // otherwise onError is called.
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
        CaptureShareBookView.BookData data = new CaptureShareBookView.BookData();
        boolean res = false;
        String localPath = null;
        JSONObject book = jsObj.optJSONObject("book");
        if (book != null) {
            data.setBookId(getTid());
            try {
                // The cover is derived from the numeric tid. A non-numeric tid throws here and
                // leaves the cover unset rather than failing the share.
                data.setCoverUrl(DisplayUtils.getCoverUrlById(Long.parseLong(getTid())));
            } catch (Exception e) {
            }
            // The response's "cover" field is used only when the book id is empty.
            if(TextUtils.isEmpty(data.getBookId())){
                data.setCoverUrl(book.optString("cover"));
            }
            data.setUrl(AppConfig3.bookShareUrl + getTid() + "&g_f=10593");
            data.setAuthor(book.optString("author"));
            // The intro is trimmed and every ideographic space is dropped, as for audio books.
            data.setSummary(book.optString("intro").trim().replace("\u3000", ""));
            JSONObject scoreInfo = jsObj.optJSONObject("scoreInfo");
            // Score and score text are set only when "scoreInfo" is present.
            if (scoreInfo!=null) {
                data.setScore(scoreInfo.optInt("score"));
                data.setScoreText(scoreInfo.optString("scoretext"));
            }
            data.setTitle(book.optString("title"));
            if (LoginManager.isLoggedIn()) {
                data.setNick(LoginManager.getLoginState().getNickName());
            }
            CaptureShareBookView captureView = new CaptureShareBookView(ReaderApplication.getApplicationImp());
            // The cache name comes from the data's share key rather than from the book id.
            File file = ImageLoaderConfig.getCacheFile(3, "share_" + data.getShareKey(), null);
            localPath = file.getAbsolutePath();
            // The card is rendered at 375×667 dp in pixels, and only a successful render returns
            // the path.
            res = CaptureRenderer.renderToFile(captureView, data, DisplayUtils.dpToPx(375.0F), DisplayUtils.dpToPx(667.0F), 1024, localPath);
        }
        return res ? localPath : null;
    }
    
    @Override
    protected ReaderNetTask createLoadTask(ShareDataListener loadListener) {
        ShareDataLoadTask shareDataLoadTask = new ShareDataLoadTask(this, this, loadListener);
        // Uses the same data URL format as the audio-book share, with 1 as the second argument.
        String str = String.format(AppConfig3.shareDataUrlFormat, getTid(), 1);
        shareDataLoadTask.setUrl(str);
        return shareDataLoadTask;
    }
}

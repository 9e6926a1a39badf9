/*
 * Builds the layout of a book share image and fills it from a BookData. bindData casts the data,
 * hands the common fields to bind, then shows or hides the score. bind loads the cover and sets
 * the texts, then draws a QR code of the url into a shared cache file and decodes it into the
 * image view. Everything runs on the calling thread, since CaptureRenderer needs the view filled
 * before it measures.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheUtils;
import com.qq.reader.common.utils.QrCodeUtil;

import java.io.File;

/**
 * 分享一本书的截图：封面、书名、作者、评分、简介、分享人，和打开书页链接的二维码
 */
public class CaptureShareBookView extends CaptureBaseView {

    /**
     * Fields are read directly by the enclosing view; only bookId has a getter.
     */
    public static class BookData extends CaptureBaseView.CaptureData {
        private String bookId;
        private String coverUrl;
        private String url;
        private String title;
        private String author;
        private String summary;
        private String nick;
        private int score;
        private String scoreText;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setScoreText(String scoreText) {
            this.scoreText = scoreText;
        }

        /** 截图文件的键：同一本书、同一分享人共用一张图 */
        public String getShareKey() {
            // Example: bookId "123" with no nick gives "123_"; with a nick it gives "123_"
            // followed by the nick's hash code, which may be negative.
            return bookId + "_" + (nick == null ? "" : nick.hashCode());
        }
    }

    public CaptureShareBookView(Context context) {
        super(context);
    }

    public CaptureShareBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureShareBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        // Inflating with this as root attaches the layout directly to the FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.capture_share_book_layout, this);
    }

    @Override
    public void bindData(CaptureData captureData) {
        // Any other CaptureData subtype throws ClassCastException here.
        BookData data = (BookData) captureData;
        bind(data.coverUrl, data.title, data.author, data.summary, data.nick, data.url);
        TextView score = (TextView) findViewById(R.id.share_score);
        // A score of 0 or less hides the line.
        score.setVisibility(data.score > 0 ? View.VISIBLE : View.GONE);
        // Example: score 8 with scoreText null gives "8 ".
        score.setText(data.score + " " + (data.scoreText == null ? "" : data.scoreText));
    }

    /** 截图同步画出：封面在这里取回 */
    void bind(String coverUrl, String title, String author, String summary, String nick, String url) {
        ((ImageView) findViewById(R.id.share_cover)).setImageBitmap(
                TextUtils.isEmpty(coverUrl) ? null : ImageLoader.getInstance(getContext()).loadBitmap(coverUrl, 5 * 1000));
        ((TextView) findViewById(R.id.share_title)).setText(title);
        ((TextView) findViewById(R.id.share_author)).setText(author);
        ((TextView) findViewById(R.id.share_summary)).setText(summary);
        TextView nickView = (TextView) findViewById(R.id.share_nick);
        // With no nick the line is removed rather than left blank.
        nickView.setVisibility(TextUtils.isEmpty(nick) ? View.GONE : View.VISIBLE);
        nickView.setText(nick);
        ImageView qr = (ImageView) findViewById(R.id.share_qr);
        // The same cache file is reused for every share, so each bind overwrites the previous QR
        // image.
        File qrFile = DiskCacheUtils.getCacheFile(3, "share_qr", null);
        // If url is empty or creating the code fails, the QR view keeps whatever image it had.
        if (!TextUtils.isEmpty(url) && QrCodeUtil.createQrCode(R.id.share_qr, url, 200, 200, null, qrFile.getAbsolutePath(), Color.WHITE)) {
            Bitmap bitmap = BitmapFactory.decodeFile(qrFile.getAbsolutePath());
            qr.setImageBitmap(bitmap);
        }
    }
}

package com.qq.reader.common.capture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.R;

/**
 * 分享一本有声书的截图：与分享书的截图同一版式，没有评分
 */
public class CaptureShareAudioBookView extends CaptureShareBookView {

    public static class AudioBookData extends CaptureBaseView.CaptureData {
        private String bookId;
        private String coverUrl;
        private String url;
        private String title;
        private String author;
        private String summary;
        private String nick;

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
    }

    public CaptureShareAudioBookView(Context context) {
        super(context);
    }

    public CaptureShareAudioBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureShareAudioBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindData(CaptureData captureData) {
        AudioBookData data = (AudioBookData) captureData;
        bind(data.coverUrl, data.title, data.author, data.summary, data.nick, data.url);
        findViewById(R.id.share_score).setVisibility(View.GONE);
    }
}

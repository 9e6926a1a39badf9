/*
 * Builds the view captured as the book-cover image of a mini-program share card. initView inflates
 * a layout that holds the cover, and bindData sets the cover bitmap from the data's URL. initView
 * must run before bindData, because bindData finds the cover ImageView in the inflated layout.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;

/**
 * 微信小程序分享卡片的截图：书的封面
 */
public class CaptureWXAppShareView extends CaptureBaseView {

    /**
     * Carries the book id and the cover URL. coverUrl has no getter, so bindData reads the field
     * directly, which a nested class may do.
     */
    public static class ShareData extends CaptureBaseView.CaptureData {
        private String bookId;
        private String coverUrl;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }
    }

    public CaptureWXAppShareView(Context context) {
        super(context);
    }

    public CaptureWXAppShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureWXAppShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.capture_wx_app_share_layout, this);
    }

    @Override
    public void bindData(CaptureData captureData) {
        // The cast throws ClassCastException for any other CaptureData. A null or empty cover URL
        // sets a null bitmap, which clears the cover. Otherwise the loader is asked for the
        // bitmap, with 5 * 1000 passed as its second argument.
        ShareData data = (ShareData) captureData;
        ((ImageView) findViewById(R.id.share_cover)).setImageBitmap(TextUtils.isEmpty(data.coverUrl) ? null
                : ImageLoader.getInstance(getContext()).loadBitmap(data.coverUrl, 5 * 1000));
    }
}

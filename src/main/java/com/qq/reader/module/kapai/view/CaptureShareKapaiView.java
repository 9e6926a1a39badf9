/*
 * Assembles a shareable card image from three parts: a top compose view, a bottom user and QR-code
 * strip, and a full-size background image of the card. Each call to setData hands the same
 * ShareData to both child views and then fills the background from the card's image URL. The
 * capture path through bindData always uses the blocking load mode, so every image is already set
 * when the call returns.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.capture.view.CaptureBaseView;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;

public class CaptureShareKapaiView extends CaptureBaseView {
    /**
     * Carries the card bean whose fields fill the views, an optional bitmap shown by the compose
     * view, and the text the bottom view turns into a QR code.
     */
    public static class ShareData extends CaptureBaseView.CaptureData {
        private KapaiDetailInfo kapaiBean;
        private Bitmap bitmap;
        private String shareText;

        public KapaiDetailInfo getKapaiBean() {
            return kapaiBean;
        }

        public void setKapaiBean(KapaiDetailInfo kapaiBean) {
            this.kapaiBean = kapaiBean;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getShareText() {
            return shareText;
        }

        public void setShareText(String shareText) {
            this.shareText = shareText;
        }
    }

    KapaiShareBottomView  bottomView;
    KapaiShareComposeView composeView;
    ImageView             backgroundImage;
    Context               context;

    public CaptureShareKapaiView(Context context) {
        super(context);
    }

    public CaptureShareKapaiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureShareKapaiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        this.context = getContext();
        // The inflated layout must contain the three ids looked up below, or the casts yield null
        // fields and setData fails.
        LayoutInflater.from(this.context).inflate(R.layout.kapai_share_detail_dialog, this);
        composeView = (KapaiShareComposeView) findViewById(R.id.kapai_share_top);
        bottomView = (KapaiShareBottomView) findViewById(R.id.kapai_share_bottom);
        backgroundImage = (ImageView) findViewById(R.id.kapai_detail_bg);

    }

    /**
     * The cast throws ClassCastException if any CaptureData other than ShareData is passed.
     */
    @Override
    public void bindData(CaptureBaseView.CaptureData shareData) {
        setData((ShareData) shareData, false);
    }

    /**
     * With isAsyncImageLoaded true, images are handed to ImageLoader.displayImage and may appear
     * later; with false, loadBitmap returns the bitmap on the calling thread and it is set at
     * once. A kapaiBean must already be set, since its image URL is read unconditionally.
     */
    public void setData(ShareData shareData, boolean isAsyncImageLoaded) {
        composeView.setData(shareData, isAsyncImageLoaded);
        bottomView.setData(shareData, isAsyncImageLoaded);
        if (isAsyncImageLoaded) {
            // Uses the context cached in initView, so initView must have run before setData.
            ImageLoader.getInstance(this.context).displayImage(shareData.getKapaiBean().getImg(),
                    backgroundImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        } else {
            Bitmap bitmap = ImageLoader.getInstance(getContext()).loadBitmap(shareData.getKapaiBean().getImg(), 5 * 1000);

            backgroundImage.setImageBitmap(bitmap);

        }
    }
}

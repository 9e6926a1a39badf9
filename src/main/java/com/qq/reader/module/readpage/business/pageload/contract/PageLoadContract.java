/*
 * Callback a page-load view implements to receive image and background bitmaps, title and
 * subtitle, then completion.
 */
package com.qq.reader.module.readpage.business.pageload.contract;

import android.graphics.Bitmap;

public interface PageLoadContract {

    interface PageLoadCallback {

        void setImage(Bitmap image);

        void setBackground(Bitmap background);

        void setSubtitle(String subTitle);

        void setTitle(String title);

        void onLoadComplete();
    }
}

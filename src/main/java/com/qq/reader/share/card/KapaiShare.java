/*
 * Image share whose file is rendered on demand from the ShareData that was set. getShareUrl draws
 * the card view at 375×667 dp into the dialog's shared image path and returns that path. It
 * returns an empty string when no data is set or rendering fails, which makes ImageShare report
 * status 2.
 */
package com.qq.reader.share.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.capture.CaptureRenderer;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.kapai.view.CaptureShareKapaiView;
import com.qq.reader.view.ShareDialog;

public class KapaiShare extends ImageShare{
    private CaptureShareKapaiView.ShareData data;
    
    public void setData(CaptureShareKapaiView.ShareData data) {
        this.data = data;
    }
    
    @Override
    protected String getShareUrl() {
        if(data==null){
            return "";
        }
        CaptureShareKapaiView captureview = new CaptureShareKapaiView(ReaderApplication.getApplicationImp());
        boolean flag = CaptureRenderer.renderToFile(captureview, data, DisplayUtils.dpToPx(375.0F), DisplayUtils.dpToPx(667.0F), 1024,
                ShareDialog.shareImagePath);

        return flag?ShareDialog.shareImagePath:"";
    }
}

/*
 * Image share that renders the set parameters through renderSaveImage into the dialog's shared
 * image path. The path is returned on success and an empty string otherwise, so missing data or a
 * failed render gives status 2.
 */
package com.qq.reader.share.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.capture.CaptureRenderer;
import com.qq.reader.module.bookstore.charge.view.CaptureShareMonthlySaveView;
import com.qq.reader.view.ShareDialog;

public class MonthlySaveShare extends ImageShare{
    private CaptureShareMonthlySaveView.SaveShareParams data;
   
    public void setData(CaptureShareMonthlySaveView.SaveShareParams data) {
        this.data = data;
    }
   
    @Override
    protected String getShareUrl() {
        if(data==null){
            return "";
        }
        CaptureShareMonthlySaveView captureview = new CaptureShareMonthlySaveView(ReaderApplication.getApplicationImp());
        boolean flag = CaptureRenderer.renderSaveImage(captureview, data, 1024, ShareDialog.shareImagePath);
        return flag?ShareDialog.shareImagePath:"";
    }
}

/*
 * An AdvWebDialog that shows an AdvItem's image. attachCallback starts the image load and reports
 * onShown when the picture is ready, or onHidden when it fails. A tap runs the item's action url
 * through URLCenter, dismisses the dialog and records the click. show marks the item, and a
 * separate ADV_SHOW_DATE key, as shown, then sets the AdvDialogManager state to 2.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.statistics.StatProxy;

/**
 * 栏目广告弹窗: the picture of a column ad over the home screen; a tap opens the ad's qurl. Once
 * shown it is kept as shown, so it does not come again.
 */
public class ChannelAdvDialog extends AdvWebDialog {
    private final AdvItem advItem;

    public ChannelAdvDialog(Activity activity, AdvItem advItem) {
        super(activity, 1, Gravity.CENTER);
        this.advItem = advItem;
        advImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failing action url is only logged; the dialog still closes and the click is
                // still recorded.
                try {
                    URLCenter.excuteURL(getActivity(), ChannelAdvDialog.this.advItem.getActionUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public void attachCallback(final AdvCallback callback, Handler handler) {
        ImageLoader.getInstance(getActivity()).displayImage(advItem.getImageUrl(), advImage,
                ImageOptionsProvider.getInstance().getImageLoadingOptions(), new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        callback.onHidden();
                        // Returning false from both callbacks leaves Glide to update advImage as
                        // usual, with the loaded or the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        callback.onShown();
                        return false;
                    }
                });
    }

    @Override
    public void show() {
        super.show();
        advItem.markShown(ReaderApplication.getApplicationImp());
        // Besides the item's own mark, a static mark is stored under the ADV_SHOW_DATE key, which
        // does not depend on this item.
        AdvItem.markShown(ReaderApplication.getApplicationImp(), "ADV_SHOW_DATE");
        AdvDialogManager.getInstance().setState(2);
    }
}

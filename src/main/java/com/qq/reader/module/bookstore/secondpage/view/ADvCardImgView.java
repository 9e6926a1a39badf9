/*
 * Rounded image view that loads an ad item's picture through ImageLoader and swaps in a local
 * drawable when the load fails. It also tags itself with the item for statistics.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.ViewDataBinder;

public class ADvCardImgView extends RoundImageView implements ViewDataBinder<ADvBaseCard.AdItemModel> {
    public ADvCardImgView(Context context) {
        super(context);
    }

    public ADvCardImgView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ADvCardImgView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void setViewData(ADvBaseCard.AdItemModel adItemModel) {
        // The value of getTitle() is what gets passed as the image source; the listener below
        // steps in only on failure.
        ImageLoader.getInstance(getContext()).displayImage(adItemModel.getTitle(), this,
                ImageOptionsProvider.getInstance().getImageLoadingOptions(), new RequestListener<String,
                        GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String str, Target<GlideDrawable>
                            target, boolean z, boolean z2) {
                        // Returning false lets Glide place the loaded drawable into the view as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception exc, String str, Target<GlideDrawable> target, boolean
                            z) {
                        // fall back to a local placeholder when loading fails
                        ADvCardImgView.this.setImageResource(com.qq.reader.R.drawable.rookie_gift_page_title_bg);
                        // Returning true tells Glide the failure is handled, so Glide does not
                        // apply its own error handling over the placeholder set above.
                        return true;
                    }
                });
        // The tag is bound right away, before the asynchronous load finishes.
        StatProxy.bindItemTag(this, adItemModel);
    }
}

/*
 * Builds the custom content view for the add-to-shelf dialog. For type 1 it inflates a layout with
 * a cover image and a tip text. The Bundle decides whether the cover is loaded asynchronously from
 * a URL or hidden, and the tip string is chosen to match. Any other type yields null.
 */
package com.qq.reader.module.readpage.readerui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ViewHolderUtils;

public class KapaiShelfViewFactory {

    /**
     * The view is inflated with a null root, so it has no parent; ReaderDialogFactory attaches it
     * through builder.setView.
     */
    public static View createShelfView(Context context, int type, Bundle bundle) {
        View view = null;
        switch (type) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.readerpage_dialog_kapai_book_add_shelf, null);
                final ImageView kapaiView = (ImageView) ViewHolderUtils.findCachedView(view, R.id.kapai_view);
                TextView tipTv = (TextView) ViewHolderUtils.findCachedView(view, R.id.tv_kapai_book_add_shelf_tip);
                // A null bundle counts as false, so the true branch below can read bundle without
                // a null check.
                boolean getBookKapaiInfo = bundle != null ? bundle.getBoolean("getBookKapaiInfo") : false;
                if (getBookKapaiInfo) {
                    kapaiView.setVisibility(View.VISIBLE);
                    String picUrl = bundle.getString("kapaiUrl");
                    // The image arrives after this method has returned, so kapaiView is declared
                    // final for the anonymous target to reach it.
                    ImageLoader.getInstance(ReaderApplication.getApplicationImp()).displayImage(picUrl, new SimpleTarget(){
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            // Only a GlideBitmapDrawable is applied as the background; any other
                            // resource type leaves the background as it was.
                            if(resource instanceof GlideBitmapDrawable){
                                GlideBitmapDrawable bgDrawable = (GlideBitmapDrawable) resource;
                                kapaiView.setBackground(bgDrawable);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // After the superclass handling, the default cover drawable is set, so
                            // a failed load still shows an image.
                            super.onLoadFailed(e, errorDrawable);
                            kapaiView.setBackgroundResource(R.drawable.readerpage_headpage_for_kapai_default);
                        }
                    });
                    tipTv.setText(R.string.kapai_book_to_shelf);
                }else {
                    // GONE rather than INVISIBLE, so the missing cover takes no space and only the
                    // tip text remains.
                    kapaiView.setVisibility(View.GONE);
                    tipTv.setText(R.string.history_to_shelf);
                }

                break;
            default:
                break;
        }
        return view;
    }
}

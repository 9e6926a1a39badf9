/*
 * Holds one recommended book from the match response. bind copies the text fields from its JSON
 * node, keeps the list type as category, then posts a cover load to the handler. When the cover
 * arrives, it is stored and message 1249 is sent, with any pending copy removed first, so the view
 * can rebind. Until then, getCoverDrawable returns null.
 */
package com.qq.reader.module.readpage.business.importlocalbook.model;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.tencent.util.WeakReferenceHandler;

import org.json.JSONObject;

public class RecommendBook {

    private String bookId;
    private String title;
    private String author;
    private String button;

    /**
     * Holds the list type passed to bind, which is 1 or 2 from the parser; -1 means bind has not
     * run.
     */
    private int category = -1;
    private String subAuthor;

    private Drawable coverDrawable;


    public void bind(JSONObject json, int category, final WeakReferenceHandler handler) {
        this.bookId = json.optString("bid");
        this.title = json.optString("title");
        this.author = json.optString("author");
        this.button = json.optString("button");
        // subAuthor is read from the same author key as author, so both hold the same text.
        this.subAuthor = json.optString("author");

        this.category = category;


        handler.post(new Runnable() {
            @Override
            public void run() {


                // An empty or non-numeric bookId leaves b at -1. Zero or negative ids also skip
                // the cover request, leaving coverDrawable null.
                long b = -1;
                try {
                    b = Long.valueOf(bookId);
                } catch (Exception e) {
                }
                if (b > 0) {
                    ImageLoader.getInstance(ReaderApplication.getApplicationImp())
                            .displayImage(
                                    DisplayUtils.getCoverUrlByBid(b),
                                    new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object result, GlideAnimation glideAnimation) {
                                            if(result instanceof GlideBitmapDrawable){
                                                GlideBitmapDrawable bmpDrawable = (GlideBitmapDrawable) result;
                                                coverDrawable = bmpDrawable;
                                                Message message = handler.obtainMessage(1249);
                                                // Several books finishing close together leave at
                                                // most one queued 1249 on this handler.
                                                handler.removeMessages(1249);
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }, ImageOptionsProvider.getInstance().getHeaderCoverOptions());
                }

            }
        });

    }


    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getCategory() {
        return category;
    }

    public Drawable getCoverDrawable() {
        return coverDrawable;
    }
}

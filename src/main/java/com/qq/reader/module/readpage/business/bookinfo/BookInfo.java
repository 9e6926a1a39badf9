/*
 * Holds one recommended book parsed from a JSON record and fetches its cover asynchronously.
 * loadFromJson fills the text fields at once and then posts a task to the caller's handler. For a
 * positive numeric bid, that task asks the image loader for the cover. When a bitmap drawable
 * arrives, it is stored in cover and message 1280 is sent to the same handler with the record's
 * position in arg1, so the owner can redraw that entry; until then getCover returns null.
 */
package com.qq.reader.module.readpage.business.bookinfo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;

import org.json.JSONObject;

public class BookInfo
{
    private String bid;
    private String bookName;
    private String author;
    private Drawable cover;
    private String reason;

    public void loadFromJson(JSONObject j, final int position,
            final Handler handler)
    {
        bid = j.optString("bid");
        // optString yields an empty string for a missing key, so a record without "bname", or with
        // an empty one, takes its name from "title".
        bookName = TextUtils.isEmpty(j.optString("bname")) ? j
                .optString("title") : j.optString("bname");
        author = j.optString("author");
        reason = j.optString("reason");
        // Cleared first so a reused instance never returns the previous book's cover while the new
        // one loads.
        cover = null;

        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // The task reads the bid field when it runs, not when it was posted; -1 survives a
                // failed parse, so a non-numeric bid skips the load below.
                long bidLong = -1;
                try
                {
                    bidLong = Long.valueOf(bid);
                }
                catch (Exception e)
                {
                    // non-numeric bid: no cover is loaded
                }
                if (bidLong > 0)
                {
                    String url = DisplayUtils.getBookCoverUrl(bidLong);

                    ImageLoader.getInstance(ReaderApplication.getApplicationImp()).displayImage(
                            url, new SimpleTarget()
                            {

                                @Override
                                public void onResourceReady(Object resource,
                                        GlideAnimation transition)
                                {
                                    if (resource instanceof GlideBitmapDrawable)
                                    {
                                        cover = (GlideBitmapDrawable) resource;

                                        Message msg = handler
                                                .obtainMessage(1280);
                                        msg.arg1 = position;
                                        // Dropping queued 1280 messages keeps at most one pending:
                                        // if covers for positions 3 and 5 both arrive before the
                                        // handler runs, only the message for 5 is delivered.
                                        handler
                                                .removeMessages(1280);
                                        handler.sendMessage(msg);
                                    }

                                }
                            }, ImageOptionsProvider.getInstance()
                                    .getHeaderCoverOptions());
                }
            }
        });
    }

    public String getBid()
    {
        return bid;
    }

    public String getBookName()
    {
        return bookName;
    }

    public String getAuthor()
    {
        return author;
    }


    public Drawable getCover()
    {
        return cover;
    }

    public String getReason()
    {
        return reason;
    }

}

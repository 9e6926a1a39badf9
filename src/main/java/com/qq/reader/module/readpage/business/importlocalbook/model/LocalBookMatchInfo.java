/*
 * Holds one server verdict for an imported local book and turns it into display data.
 * parseResponse reads the JSON, and the ad manager is switched on instead when the code is nonzero
 * or the author book's id is flagged as an ad book. Otherwise the type field picks either a
 * recommended-book list (types 1 and 2) or a single author book (types 3 to 5). Cover and
 * author-icon images load asynchronously through the handler. Each finished image posts message
 * 1249 so the view can redraw from the getters.
 */
package com.qq.reader.module.readpage.business.importlocalbook.model;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.gdt.GdtAdManager;
import com.qq.reader.module.readpage.business.vote.RoundBorderDrawable;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalBookMatchInfo {

    //渠道标识信息
    private String origin;

    public String getOrigin() {
        return origin;
    }

    /**
     * Zero means there is nothing to show, and the switch in parseResponse resets unknown server
     * values to zero, so callers only ever see 0 to 5.
     */
    private int type = 0; // 0 不展示，1~5 见 parseResponse

    //type 3 4 5 作者书籍信息

    private String bookId;
    private String bookTitle;
    private String author;
    private String authorIcon = "";
    private Drawable iconDrawable;
    private String button;
    private String url; // 跳转地址
    /**
     * Stays empty until parseResponse stores the MD5 it was given. That happens before any JSON
     * check, so even an empty or failed response keeps the MD5.
     */
    private String md5 = "";
    private String desc = "";
    private String appeal;
    /**
     * Stays 0 when the author-book object lacks the field or when the type is not 3 to 5.
     */
    private int voucherAmount = 0; // 代金券
    private String originalPrice; // 原价
    private String discountPrice; // 现价
    /**
     * Set later from an image-loader callback, so it is null until the cover arrives; expect null
     * right after parsing.
     */
    private Drawable coverDrawable;


    //开始解析
    public void parseResponse(String json, String md5, final WeakReferenceHandler handler) {
        // Empty or null JSON returns without touching the handler, so no refresh message is sent.
        // A JSONException is only printed, and it also sends no message.
        this.md5 = md5;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                // A missing code reads as -1, which takes the else branch and enables the ad
                // manager like any other nonzero code.
                int code = root.optInt("code", -1);
                if (code == 0) {

                    //指定书籍走广告逻辑
                    String aBid="";
                    JSONObject authorBook = root.optJSONObject("authorBookInfo");
                    if (authorBook!=null){
                        aBid = authorBook.optString("bid","");
                    }
                    // When the author book matches, parsing stops before origin and type are read.
                    // On a fresh object type therefore stays 0, and message 1270 is not sent.
                    if (!TextUtils.isEmpty(aBid)
                            && ((AppConfig.BookConfig)null).isAdBook(aBid)){
                        GdtAdManager.getInstance().setEnabled(true);
                        return;
                    }

                    origin = root.optString("origin");

                    // Example: type 4 parses the author book and starts cover loading, while type
                    // 7 falls to default and becomes 0, leaving the book fields unset.
                    type = root.optInt("type", 0);
                    switch (type) {
                        case 0:
                            break;
                        case 1:
                        case 2:
                            parseRecBooks(root, handler);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            parseAuthorBookInfo(root);
                            // Cover loading reads bookId and authorIcon, so it comes after
                            // parseAuthorBookInfo has filled them.
                            loadCovers(handler);
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    //解析完成后通知刷新
                    handler.sendMessage(handler.obtainMessage(1270));
                } else {
                    GdtAdManager.getInstance().setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the author-book fields, and optString yields an empty string for missing keys. A
     * missing icon key therefore empties authorIcon, and no icon load starts. Without the object,
     * every field keeps its default.
     */
    private void parseAuthorBookInfo(JSONObject root) {
        JSONObject authorBook = root.optJSONObject("authorBookInfo");
        if (authorBook != null) {
            bookId = authorBook.optString("bid");
            bookTitle = authorBook.optString("title");
            author = authorBook.optString("author");
            authorIcon = authorBook.optString("authoricon");
            button = authorBook.optString("button");
            url = authorBook.optString("qurl");
            desc = authorBook.optString("desc");
            appeal = authorBook.optString("appeal");

            originalPrice = authorBook.optString("originalPrice");
            discountPrice = authorBook.optString("discountPrice");

            voucherAmount = authorBook.optInt("voucherAmount", 0);
        }
    }


    // type 1 2 推荐书列表
    private List<RecommendBook> recBooks = null;

    private void parseRecBooks(JSONObject root, WeakReferenceHandler handler) {
        //type 1 2 复用这三个字段
        appeal = root.optString("theme");
        url = root.optString("qurl");
        button = root.optString("ad");


        JSONArray array = root.optJSONArray("list");
        // recBooks stays null, not empty, when the list is absent or has no entries. Null elements
        // are skipped, so the list may be shorter than the array.
        if (array != null && array.length() > 0) {
            recBooks = new ArrayList<RecommendBook>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject node = array.optJSONObject(i);
                if (node != null) {
                    RecommendBook book = new RecommendBook();
                    // bind runs while type already holds 1 or 2, and each book posts its own cover
                    // load to the handler.
                    book.bind(node, type, handler);
                    recBooks.add(book);
                }
            }
        }


    }


    private void loadCovers(final WeakReferenceHandler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {


                // A missing or non-numeric bookId leaves b at -1, and the cover request is
                // skipped. For example, "12345" parses to 12345 and builds its cover URL.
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
                                                // Removing any queued 1249 before sending collapses
                                                // back-to-back image arrivals into one pending
                                                // refresh.
                                                handler.removeMessages(1249);
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }, ImageOptionsProvider.getInstance().getHeaderCoverOptions());
                }

                if (!TextUtils.isEmpty(authorIcon)) {
                    ImageLoader.getInstance(ReaderApplication.getApplicationImp())
                            .displayImage(authorIcon, new SimpleTarget() {
                                @Override
                                public void onResourceReady(Object result, GlideAnimation glideAnimation) {
                                    if(result instanceof GlideBitmapDrawable){
                                        GlideBitmapDrawable bmpDrawable = (GlideBitmapDrawable) result;
                                        // The round drawable needs the bitmap, so a drawable
                                        // without one sets no icon and sends no message.
                                        if (bmpDrawable.getBitmap() != null) {
                                            iconDrawable = new RoundBorderDrawable(bmpDrawable.getBitmap(), DisplayUtils.dip2px(15.0F), 0x0FE5E5E5, 1, true);
                                            Message message = handler.obtainMessage(1249);
                                            handler.removeMessages(1249);
                                            handler.sendMessage(message);
                                        }
                                    }

                                }
                            }, ImageOptionsProvider.getInstance().getDefaultAvatarOptions());
                }
            }
        });
    }

    public int getType() {
        return type;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return bookTitle;
    }

    public String getAuthor() {
        return author;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getButton() {
        return button;
    }

    /**
     * Lets the caller replace the server's button text after parsing.
     */
    public void setButton(String button) {
        this.button = button;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getAppeal() {
        return appeal;
    }

    public int getVoucherAmount() {
        return voucherAmount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public List<RecommendBook> getRecBooks() {
        return recBooks;
    }

    public Drawable getCoverDrawable() {
        return coverDrawable;
    }


    public String getMd5() {
        return md5;
    }
}

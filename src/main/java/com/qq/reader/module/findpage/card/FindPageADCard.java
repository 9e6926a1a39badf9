/*
 * Turns a JSON block of up to three image ads and an optional background into one card row, and
 * sends exposure and click stats for each ad. parseData fills mFindPageAdvItems, showType and
 * backgroundUrl, and attachView must run after it because it reads those fields. attachView picks
 * one of two layouts: the plain row, or the row with a background. It then binds the first three
 * ads to that row's image views. The two branches differ only in which row and image list they use
 * and in the background download.
 */
package com.qq.reader.module.findpage.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPageADCard extends FindPageBaseCard {
    /**
     * Set in parseData to the length of the ads array, including entries that are not objects. It
     * is sent as origin with every stat, and it decides whether parseData reports success.
     */
    int showType = 0;
    /**
     * Refilled by attachView with the plain row's three image views in id order 1, 2, 3. The list
     * is cleared first so repeated binds don't make it grow.
     */
    List<ImageView> imageViewListNobg = new ArrayList<>();
    /**
     * Same as the plain list, but for the row shown when a background image exists.
     */
    List<ImageView> imageViewListBg = new ArrayList<>();
    private List<CardAdItem> mFindPageAdvItems = new ArrayList<>();
    /**
     * Image address taken from the first bgs entry. A null or empty value makes attachView use the
     * plain layout.
     */
    String backgroundUrl;

    public FindPageADCard(BaseNativePage bnp, String str) {
        super(bnp, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_ad_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonobject) throws Exception {
        // The ad list and background are reset so values from an earlier parse can't carry over
        // into this one.
        mFindPageAdvItems.clear();
        backgroundUrl = null;
        JSONObject adinfosJSONObject = jsonobject.optJSONObject("adinfos");
        if (adinfosJSONObject != null) {
            JSONArray adsJSONArray = adinfosJSONObject.optJSONArray("ads");
            if (adsJSONArray != null && adsJSONArray.length() > 0) {
                // Entries that are not JSON objects are skipped. Missing keys inside an object
                // become empty strings or 0 instead of causing a skip.
                for (int i = 0; i < adsJSONArray.length(); i++) {
                    JSONObject adsJSONObject = adsJSONArray.optJSONObject(i);
                    if (adsJSONObject != null) {
                        String imageUrl = adsJSONObject.optString("imageUrl");
                        String qurl = adsJSONObject.optString("qurl");
                        int id = adsJSONObject.optInt("id");
                        int positionId = adsJSONObject.optInt("positionId");

                        CardAdItem cardAdItem = new CardAdItem();
                        cardAdItem.id = id;
                        cardAdItem.imageUrl = imageUrl;
                        cardAdItem.qurl = qurl;
                        cardAdItem.positionId = positionId;
                        mFindPageAdvItems.add(cardAdItem);
                    }
                }
            }
            // Counts the raw array, so ads [obj, null, obj] give showType 3 while only two items
            // are stored. An absent ads array gives 0.
            showType = adsJSONArray != null ? adsJSONArray.length() : 0;
            JSONArray bgsJSONArray = adinfosJSONObject.optJSONArray("bgs");
            if (bgsJSONArray != null && bgsJSONArray.length() > 0) {
                // Only the first background entry is read; any later ones are ignored.
                JSONObject bgsJSONObject = bgsJSONArray.optJSONObject(0);
                if (bgsJSONObject != null) {
                    backgroundUrl = bgsJSONObject.optString("imageUrl");
                }
            }
        }

        // A card with a background but no ads still returns false.
        return showType > 0;
    }

    @Override
    public void attachView() {
        final LinearLayout ll_ad_nobg = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_ad_nobg);
        final ImageView iv_ad1_nobg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_ad1_nobg);
        final ImageView iv_ad2_nobg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_ad2_nobg);
        final ImageView iv_ad3_nobg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_ad3_nobg);
        imageViewListNobg.clear();
        imageViewListNobg.add(iv_ad1_nobg);
        imageViewListNobg.add(iv_ad2_nobg);
        imageViewListNobg.add(iv_ad3_nobg);

        final LinearLayout ll_ad_bg = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_ad_bg);
        final ImageView iv_ad1_bg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_ad1_bg);
        final ImageView iv_ad2_bg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_ad2_bg);
        final ImageView iv_ad3_bg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_ad3_bg);
        imageViewListBg.clear();
        imageViewListBg.add(iv_ad1_bg);
        imageViewListBg.add(iv_ad2_bg);
        imageViewListBg.add(iv_ad3_bg);

        // An empty background chooses the plain row and hides the background row, so only one of
        // the two rows is visible.
        if (TextUtils.isEmpty(backgroundUrl)) {
            ll_ad_nobg.setVisibility(View.VISIBLE);
            ll_ad_bg.setVisibility(View.GONE);
            // All three slots are hidden before binding, so a slot filled by an earlier bind with
            // more ads doesn't stay visible.
            for (int i = 0; i < imageViewListNobg.size(); i++) {
                final ImageView imageView = imageViewListNobg.get(i);
                imageView.setVisibility(View.GONE);
            }

            // Binds at most three ads. With five ads only the first three show; with two, the
            // third view stays hidden.
            for (int i = 0; i < mFindPageAdvItems.size() && i < imageViewListNobg.size(); i++) {
                final CardAdItem item = mFindPageAdvItems.get(i);
                final ImageView imageView = imageViewListNobg.get(i);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader
                        .getInstance(getEvnetListener().getFromActivity())
                        .displayImage(item.imageUrl, imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An ad without a qurl opens nothing and sends no click stat, but
                        // StatProxy.onClick below still runs.
                        if (!TextUtils.isEmpty(item.qurl)) {
                            // If opening the link throws, the error is printed and the click stat
                            // is also skipped, because it is sent after excuteURL.
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.qurl);
                                HashMap<String, String> statParams = new HashMap<>();
                                statParams.put("origin", String.valueOf(showType));
                                statParams.put("aid", String.valueOf(item.id));
                                statParams.put("cl", String.valueOf(item.positionId));
                                RDM.stat("event_Z684", statParams, ReaderApplication.getApplicationImp());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StatProxy.onClick(v);
                    }
                });

                // One exposure stat is sent per ad bound, with mDispaly as the distance.
                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("origin", String.valueOf(showType));
                statParams.put("aid", String.valueOf(item.id));
                statParams.put("cl", String.valueOf(item.positionId));
                statParams.put("dis", String.valueOf(mDispaly));
                RDM.stat("event_Z683", statParams, ReaderApplication.getApplicationImp());
            }
        } else {
            ll_ad_nobg.setVisibility(View.GONE);
            ll_ad_bg.setVisibility(View.VISIBLE);
            // The background is fetched as a file and decoded here. If decoding yields null, the
            // row keeps whatever background it already had.
            ImageLoader
                    .getInstance(getEvnetListener().getFromActivity())
                    .loadFile(backgroundUrl, new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource,
                                      com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                            Bitmap bgBitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                            if (bgBitmap != null) {
                                ll_ad_bg.setBackground(new BitmapDrawable(bgBitmap));
                            }
                        }
                    });

            // Same reset-then-bind order as the plain branch, applied to the background row's
            // views.
            for (int i = 0; i < imageViewListBg.size(); i++) {
                final ImageView imageView = imageViewListBg.get(i);
                imageView.setVisibility(View.GONE);
            }

            for (int i = 0; i < mFindPageAdvItems.size() && i < imageViewListBg.size(); i++) {
                final CardAdItem item = mFindPageAdvItems.get(i);
                final ImageView imageView = imageViewListBg.get(i);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader
                        .getInstance(getEvnetListener().getFromActivity())
                        .displayImage(item.imageUrl, imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(item.qurl)) {
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.qurl);
                                HashMap<String, String> statParams = new HashMap<>();
                                statParams.put("origin", String.valueOf(showType));
                                statParams.put("aid", String.valueOf(item.id));
                                statParams.put("cl", String.valueOf(item.positionId));
                                RDM.stat("event_Z684", statParams, ReaderApplication.getApplicationImp());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StatProxy.onClick(v);
                    }
                });

                // Exposure is sent on every attachView call, so binding the same card again
                // reports each ad again.
                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("origin", String.valueOf(showType));
                statParams.put("aid", String.valueOf(item.id));
                statParams.put("cl", String.valueOf(item.positionId));
                statParams.put("dis", String.valueOf(mDispaly));
                RDM.stat("event_Z683", statParams, ReaderApplication.getApplicationImp());
            }
        }

    }

    @Override
    public boolean isNeedCacheOnDisk() {
        // This card's data is not kept in the disk cache.
        return false;
    }

    /**
     * Values copied from one ads entry. id and positionId go into stats as aid and cl, imageUrl is
     * displayed, and qurl is opened on click.
     */
    private static class CardAdItem {
        private int positionId;
        private int id;
        private String imageUrl;
        private String qurl;
    }
}

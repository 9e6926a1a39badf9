/*
 * Shows one advertisement on the monthly charge page, either an image or a single line of text.
 * parseData fills the fields from the JSON and prefers the image ad. attachView later reads those
 * same fields to choose which view to show, load the image, attach the click handler and report
 * event_G7 with the chosen ad's position and id.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MonthlyChargeAdvCard extends ChargeBaseCard {
    private String mTextContent;
    private String mTextPosId;
    private String mTextId;

    private String mImageUrl;
    private String mImageValue;
    private String mImagePosId;
    private String mImageId;
    private final String TAG = "ChargeAdvTextCard";

    public MonthlyChargeAdvCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.charge_adv_txt;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // The image ad is checked first. When it has a non-empty imageUrl, the text ad is never
        // parsed.
        JSONObject mImgdJson = jSONObject.optJSONObject("imgAd");
        if (mImgdJson != null) {
            mImageUrl = mImgdJson.optString("imageUrl");
            mImageValue = mImgdJson.optString("value");
            mImagePosId = mImgdJson.optString("type");
            mImageId = mImgdJson.optString("id");
            // If imgAd exists but its imageUrl is empty, the other image fields stay set but are
            // not used. attachView branches only on mImageUrl, so the text ad is shown instead.
            if (!TextUtils.isEmpty(mImageUrl))
                return true;
        }

        JSONObject mAdJson = jSONObject.optJSONObject("ad");
        if (mAdJson != null) {
            mTextContent = mAdJson.optString("title");
            mTextPosId = mAdJson.optString("positionId");
            mTextId = mAdJson.optString("id");
            if (!TextUtils.isEmpty(mTextContent)) {
                // Long titles are cut to their first 18 UTF-16 chars and an ellipsis is added. For
                // example, a 25-char title becomes 18 chars plus "…", 19 in all. A title of
                // exactly 18 chars is kept as it is.
                if (mTextContent.length() > 18) {
                    mTextContent = mTextContent.substring(0, 18);
                    mTextContent = mTextContent + "…";
                }
                return true;
            }
        }
        // Reached when neither ad yields a usable image URL or title.
        return false;
    }

    @Override
    public void attachView() {
        View mTextPanel = ViewHolderUtils.findCachedView(getCardRootView(), R.id.adv_text);
        final ImageView mImageView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.adv_img);
        View mShadowView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.image_shadow);
        Map<String, String> x = new HashMap<>();
        // The same emptiness test as parseData decides the branch. This keeps the shown view in
        // line with the ad that was parsed.
        if (!TextUtils.isEmpty(mImageUrl)) {
            mTextPanel.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mShadowView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mImageUrl, mImageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // statClick runs only if excuteURL throws nothing. StatProxy.onClick below
                        // runs either way.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mImageValue);
                        statClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
            // The position and id put in the event_G7 map come from whichever ad is shown.
            x.put("cl", mImagePosId);
            x.put("ad_id", mImageId);
        } else {
            mTextPanel.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
            TextView mContentView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.charge_adv_txt);
            mContentView.setText(mTextContent);
            x.put("cl", mTextPosId);
            x.put("ad_id", mTextId);
        }
        // Runs on every attachView call, so each bind reports event_G7 once more.
        RDM.stat("event_G7", x, ReaderApplication.getApplicationImp());
    }

    /**
     * Reports event_G8 with the image ad's position and id. It is called only from the image click
     * listener.
     */
    private void statClick() {
        //RDM上报
        Map<String, String> x = new HashMap<>();
        x.put("cl", mImagePosId);
        x.put("ad_id", mImageId);
        RDM.stat("event_G8", x, ReaderApplication.getApplicationImp());
    }

}

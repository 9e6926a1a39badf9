/*
 * Parses a topic card that shows up to three images, using the first entry of a data array. The
 * title, intro and image URLs come from ext_info; the stat JSON, card id and data type come from
 * the entry itself.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题三张图片的展示类型
 */
public class TopicImageCard extends TopicBaseCard implements CardViewModelBase {

    public TopicImageCard(String cardId) {
        super(cardId);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        JSONArray dataArray = jsonObject.optJSONArray("data");
        if (dataArray == null || dataArray.length() <= 0) return;
        JSONObject itemObj = dataArray.optJSONObject(0);
        JSONObject extInfoObj = itemObj.optJSONObject("ext_info");
        if (extInfoObj != null) {
            setTitle(extInfoObj.optString("showTitle"));
            setIntro(extInfoObj.optString("intro"));
            // Empty image keys are skipped, so the list holds up to three URLs in key order. With
            // only img0 and img2 set it holds two, with img2 at position 1.
            ArrayList<String> images = new ArrayList<>();
            String img0 = extInfoObj.optString("img0");
            if (!TextUtils.isEmpty(img0)) {
                images.add(img0);
            }
            String img1 = extInfoObj.optString("img1");
            if (!TextUtils.isEmpty(img1)) {
                images.add(img1);
            }
            String img2 = extInfoObj.optString("img2");
            if (!TextUtils.isEmpty(img2)) {
                images.add(img2);
            }
            setImages(images);
        }

        JSONObject statParams = itemObj.optJSONObject("stat_params");
        if (statParams != null) {
            // The cover field receives the stat_params JSON text.
            setCover(statParams.toString());
        }
        // This runs even when ext_info is missing, and setDataType uses the same "topicid" string
        // the constructor passes.
        setCardId(itemObj.optString("item_id"));
        setDataType("topicid");
    }

}

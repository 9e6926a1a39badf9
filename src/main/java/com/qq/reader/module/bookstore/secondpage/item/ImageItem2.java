/*
 * Banner item that parses as its parent does, then takes its image URL from the image_url key.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BannerItem;

import org.json.JSONObject;

public class ImageItem2 extends BannerItem {
    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        this.imageUrl = jSONObject.optString("image_url");
    }
}

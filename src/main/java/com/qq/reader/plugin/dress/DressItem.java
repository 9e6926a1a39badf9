/*
 * Holds one dress item parsed from a JSON object, with the optional "source" object supplying its
 * superscript and image fields. parseJson fills the public fields and keeps the raw object, which
 * getJson returns and subclasses build on. write adds the dress id to a ParamMap for statistics.
 */
package com.qq.reader.plugin.dress;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.param.ParamMap;

import org.json.JSONObject;

public class DressItem extends StatCard {

    /**
     * The key names used when reading fields from JSON.
     */
    public final String dressIdKey = "dressId";
    public final String dressTypeKey = "dressType";
    public final String dressNameKey = "dressName";
    public final String isUsingKey = "isUsing";
    public final String sexKey = "sex";
    public final String superscriptDescKey = "superscriptDesc";
    public final String materialImageKey = "materialImage";
    public final String previewImageKey = "previewImage";
    public final String superscriptTypeKey = "superscriptType";
    public final String monthTypeKey = "monthType";
    public int dressId;
    public int dressType;
    public String dressName;
    public int isUsing = 0;
    public int sex;
    public int monthType;
    public String superscriptDesc;
    public String materialImage;
    public String previewImage;
    public int superscriptType;

    /**
     * Stays null until parseJson receives a non-null object.
     */
    private JSONObject json = null;

    public JSONObject getJson() {
        return json;
    }

    /*
     *
 {
    “dressId”:1,
    “dressType”:1,
    “dressName”:”叱咤虫洞“，
    “isUsing”:1,
    “sex”:1,
    “monthType”:1,
    “source”:{
        “superscriptDesc”:"首发",
        “materialImage”:”...”,
        “previewImage”:”...”,
        “superscriptType”:1
        }
    }
     *
     */
    public void parseJson(JSONObject objItem) {
        // A null object leaves every field unchanged. The opt getters return 0 or an empty string
        // for missing keys instead of throwing.
        if (objItem != null) {
            try {
                json = objItem;
                dressId = objItem.optInt(dressIdKey);
                dressType = objItem.optInt(dressTypeKey);
                dressName = objItem.optString(dressNameKey);
                // isUsing defaults to 0 when the key is missing.
                isUsing = objItem.optInt(isUsingKey, 0);
                sex = objItem.optInt(sexKey);
                monthType = objItem.optInt(monthTypeKey);
                JSONObject source = objItem.optJSONObject("source");
                // Without a "source" object the superscript and image fields keep their previous
                // values.
                if (source != null) {
                    superscriptDesc = source.optString(superscriptDescKey);
                    materialImage = source.optString(materialImageKey);
                    previewImage = source.optString(previewImageKey);
                    superscriptType = source.optInt(superscriptTypeKey);
                }
            } catch (Exception e) {
                Logger.e("Error", e.getMessage());
            }

        }

    }

    @Override
    public void write(ParamMap paramMap) {
        // Tags the statistics event with the fixed type "dressid" and this item's id.
        paramMap.put("dt", "dressid");
        paramMap.put("did", String.valueOf(this.dressId));
    }
}

/*
 * A dress item whose material and preview images are both read from the "materialImage136" key.
 */
package com.qq.reader.plugin.dress;

import org.json.JSONObject;

public class DressMaterialItem extends DressItem {

    @Override
    public void parseJson(JSONObject object) {
        super.parseJson(object);
        JSONObject source = object == null ? null : object.optJSONObject("source");
        if (source != null) {
            // Overwrites the images the parent read from "materialImage" and "previewImage".
            materialImage = source.optString("materialImage136");
            previewImage = source.optString("materialImage136");
        }
    }
}

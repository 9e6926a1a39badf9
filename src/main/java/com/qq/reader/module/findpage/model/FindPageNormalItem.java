/*
 * Ad item with no extra fields; parsing is exactly the parent's.
 */
package com.qq.reader.module.findpage.model;

import org.json.JSONObject;

public class FindPageNormalItem extends FindPageAdItem {
    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
    }
}

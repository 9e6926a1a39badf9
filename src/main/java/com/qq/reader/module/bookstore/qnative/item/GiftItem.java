/*
 * Parses one gift record from JSON into public fields that callers read directly. Every key is
 * optional: missing numbers become 0 and missing strings become the empty string. The one
 * exception is giftId, which falls back to -1.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

public class GiftItem extends CardItem {

    public int giftId;
    public String giftName;
    public String description;
    public int type;
    public long startTime;
    public long endTime;
    public long fansValue;
    public String outPicUrl;
    public int exchangeNum;
    public int status;
    public boolean exclusive = false;
    public String detailPicUrl;
    public int bookId;
    public String monthDisDesc;
    public int monthType;
    public int discount;

    @Override
    public void parseData(JSONObject params) {
        // A null object leaves every field at its initial value, including exclusive as false.
        if (params != null) {
            giftId = params.optInt("giftId", -1);
            giftName = params.optString("name");
            description = params.optString("desc");
            type = params.optInt("type");
            startTime = params.optLong("startTime");
            endTime = params.optLong("endTime");
            fansValue = params.optLong("fansValue", 0);
            outPicUrl = params.optString("outPicUrl");
            exchangeNum = params.optInt("exchangeNum", 0);
            status = params.optInt("status");
            // The flag arrives as a number; any positive value counts as exclusive, so 0,
            // negatives and a missing key all give false.
            int isExcl = params.optInt("isExclusive");
            exclusive = isExcl > 0;
            detailPicUrl = params.optString("detailPicUrl");
            bookId = params.optInt("bid");
            monthDisDesc = params.optString("monthDisDesc");
            monthType = params.optInt("monthType");
            // discount sits inside a nested userLimit object and is 0 when that key is missing or
            // does not hold an object.
            JSONObject userLimit = params.optJSONObject("userLimit");
            discount = userLimit != null ? userLimit.optInt("discount") : 0;
        }
    }

}

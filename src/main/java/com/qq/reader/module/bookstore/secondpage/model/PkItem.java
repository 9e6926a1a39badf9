/*
 * Reply comment item that also reads an integer pk value and carries a label that callers set
 * after parsing.
 */
package com.qq.reader.module.bookstore.secondpage.model;

import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;

import org.json.JSONObject;

public class PkItem extends ReplyCommentItem {
    public String label;
    public int pk;

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        // A missing pk key yields 0.
        this.pk = jSONObject.optInt("pk");
    }

    public void setLabel(String str) {
        this.label = str;
    }
}

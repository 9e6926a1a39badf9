/*
 * A card action whose parseData ignores its JSON, so no fields are filled from the data passed in.
 */
package com.qq.reader.module.feed.subtab.audio;

import org.json.JSONObject;

import com.qq.reader.module.bookstore.qnative.card.model.action.NativeCardAction;

public class AudioSubTabCard extends NativeCardAction {

    @Override
    public void parseData(JSONObject data) {
        // 不解析数据
    }
}

/*
 * Fetches the message centre's list from the server's message/list address with caching off. Each
 * entry of the answer's "messages" array becomes a MessageWriterDynamicCard. A card that parses is
 * shown on the page and also stored through MessageDataManager, so the device keeps its JSON under
 * the message id.
 */
package com.qq.reader.module.qmessage;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.qmessage.data.MessageDataManager;
import com.qq.reader.module.qmessage.data.impl.MessageWriterDynamicCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message centre's page ("message"): the reader's messages from the server, newest first, one
 * MessageWriterDynamicCard each, kept by MessageDataManager.
 */
public class MessagePage extends NativePageBase {

    public MessagePage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return AppConfig3.SERVER_URL + "message/list";
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        // Returns true on every call, whatever the page's age.
        return true;
    }

    @Override
    public void setJsonData(JSONObject json) {
        // Old cards are dropped first, so each answer replaces the list; a null json or a missing
        // "messages" array leaves the page empty.
        cards.clear();
        JSONArray messages = json == null ? null : json.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            MessageWriterDynamicCard card = new MessageWriterDynamicCard(this);
            // An entry that fillData rejects is skipped: it is neither shown, given the listener,
            // nor stored.
            if (card.fillData(messages.optJSONObject(i))) {
                card.setEventListener(getListener());
                cards.add(card);
                MessageDataManager.getInstance().addCard(card);
            }
        }
    }
}

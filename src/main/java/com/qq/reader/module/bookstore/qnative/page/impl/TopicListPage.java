/*
 * Turns a topic list response into a page holding a single topic card. parseData clears the old
 * cards, keeps the raw JSON and its text, sets the expiry and version, and fills one
 * MonthAreaSecondTopicCard with the whole topicList array. applyPage does nothing.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaSecondTopicCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListPage extends RebindNativePage {

  public TopicListPage(Bundle extras) {
    super(extras);
  }

  @Override
  public void parseData(JSONObject jSONObject) {
	cards.clear();
	cardsById.clear();
    
    jsonText = jSONObject.toString();
    json = jSONObject;
    
    // expireTime arrives in seconds and is turned into milliseconds, so 600 becomes 600000. A
    // missing value gives 0.
    long expiredTime = jSONObject.optLong("expireTime") * 1000;
    setExpireTime(expiredTime);
    
    version = jSONObject.optLong("pagestamp");
    
    JSONArray topicList = jSONObject.optJSONArray("topicList");
    if (topicList != null) {
      ListCardCommon card = new MonthAreaSecondTopicCard(this);
      card.setEventListener(getListener());
      card.fillData(topicList);
      cards.add(card);
      // This card is keyed by its card id, not by its type.
      cardsById.put(card.getCardId(), card);
    }
  }

  @Override
  public void applyPage(NativePageBase currentPage, boolean isRoot) {
  }
}

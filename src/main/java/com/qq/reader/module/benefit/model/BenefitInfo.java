/*
 * Reads one reading-benefit response from a JSONObject into read-time totals, two exchange flags
 * and a list of ExchangeGiftItem entries, counting the entries whose getType is 1 as it goes.
 * parse must run before the getters, which only return what it stored.
 */
package com.qq.reader.module.benefit.model;

import java.util.ArrayList;
import java.util.List;

import com.qq.reader.widget.gift.ExchangeGiftItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class BenefitInfo {
  private long needReadTime;
  private long weekReadTime;
  private boolean canExchangeBilling;
  private boolean hasFinishExchange;
  private List<ExchangeGiftItem> exchangeDetails = new ArrayList<ExchangeGiftItem>();
  
  // getType 为 1 的兑换项数量
  private int freeCount;

  /**
   * Returns true only when at least one exchange entry was built; a missing exchangeDetailList
   * gives false. Neither the list nor freeCount is cleared here, so each call adds to what an
   * earlier call left.
   */
  public boolean parse(JSONObject json) {
    needReadTime = json.optLong("needReadTime");
    weekReadTime = json.optLong("weekReadTime");
    canExchangeBilling = json.optBoolean("canExchangeBilling");
    hasFinishExchange = json.optBoolean("hasFinishExchange");
    JSONArray exchangeArray = json.optJSONArray("exchangeDetailList");
    if (exchangeArray != null) {
      for (int i = 0; i < exchangeArray.length(); i++) {
        JSONObject detail = exchangeArray.optJSONObject(i);
        ExchangeGiftItem gift = new ExchangeGiftItem();
        gift.setGiftDesc(detail.optString("giftDesc"));
        gift.setGiftType(detail.optInt("giftType"));
        // An entry without getType counts as 2 and so stays out of freeCount.
        gift.setGetType(detail.optInt("getType", 2));
        gift.setReadTime(detail.optLong("readTime"));
        // weekReadTime is parsed before the loop so that each entry gets this response's total.
        gift.setWeekReadTime(weekReadTime);
        gift.setTag(detail.optString("tag"));
        gift.setImageUrl(detail.optString("imageUrl"));
        if(gift.getGetType() == 1){
          freeCount++;
        }
        exchangeDetails.add(gift);
      }
    }
    return exchangeDetails.size() > 0;
  }

  public List<ExchangeGiftItem> getExchangeDetails() {
    return exchangeDetails;
  }

  public long getWeekReadTime() {
    return weekReadTime;
  }

  public long getNeedReadTime() {
    return needReadTime;
  }

  public boolean getCanExchangeBilling() {
    return canExchangeBilling;
  }

  public boolean getHasFinishExchange() {
    return hasFinishExchange;
  }

  public int getFreeCount() {
    return freeCount;
  }
}

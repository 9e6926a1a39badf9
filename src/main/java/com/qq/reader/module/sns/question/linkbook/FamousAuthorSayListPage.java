/*
 * Builds the request URL for one page of a question list from bundle values, then turns each entry
 * of the response's secondPage.qaList into a card. buildUrl stores the "key_from" value in from,
 * and parseData later reads it to pick the card type, so buildUrl has to run first. Every card
 * gets the page's event listener and is appended to cards in response order.
 */
package com.qq.reader.module.sns.question.linkbook;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.question.card.FamousAuthorSayDiscussSingleCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayNormalCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorSayListPage extends RebindNativePage {
  // value of "key_from"; 2 selects the discussion card layout
  private int from;
  
  public FamousAuthorSayListPage(Bundle bundle) {
    super(bundle);
  }
  
  @Override
  public String buildUrl(Bundle bundle) {
    String baseUrl = (new NativeUrlBuilder(bundle)).build(AppConfig3.FAMOUS_AUTHOR_SAY_LIST_URL, "");
    long l = bundle.getLong("KEY_PAGEINDEX", 1L);
    // The same value is sent as firstId, so with the default 0 the request carries firstId=0.
    this.from = bundle.getInt("key_from", 0);
    String ids = bundle.getString("KEY_EXTRA_INFO", "");
    // The separator depends on whether the built URL already has a query; for a base ending in
    // "list" and index 2 the result is "list?pageStamp=2&firstId=0&ids=".
    if (baseUrl.contains("?"))
      return baseUrl + "&pageStamp=" + l + "&firstId=" + this.from + "&ids=" + ids; 
    return baseUrl + "?pageStamp=" + l + "&firstId=" + this.from + "&ids=" + ids;
  }
  
  @Override
  public void applyPage(NativePageBase page, boolean flag) {}
  
  @Override
  public void parseData(JSONObject json) {
    super.parseData(json);
    this.pageStamp = json.optInt("pageStamp");
    JSONArray jsonArray = json.optJSONObject("secondPage").optJSONArray("qaList");
    int length = jsonArray.length();
    for (int i = 0; i < length; i++) {
      BaseCard baseCard;
      JSONObject itemJson = jsonArray.optJSONObject(i);
      // Only from equal to 2 gives the single discussion card; any other value gives a normal card
      // that is told which from value produced it.
      if (this.from == 2) {
        baseCard = new FamousAuthorSayDiscussSingleCard(this, "FamousAuthorSayDiscussSingleCard");
      } else {
        baseCard = new FamousAuthorSayNormalCard(this, "FamousAuthorSayNormalCard");
        ((FamousAuthorSayNormalCard)baseCard).setDataType(this.from);
      } 
      baseCard.fillData(itemJson);
      baseCard.setEventListener(getEventListener());
      this.cards.add(baseCard);
    } 
  }
}

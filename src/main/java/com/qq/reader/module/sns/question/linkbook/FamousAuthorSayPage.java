/*
 * Loads the question column feature in two modes, chosen by whether the bundle carries
 * KEY_PAGEINDEX. Without it, buildUrl requests the column overview, and parseData builds one card
 * per column id listed in firstPage.order. With it, buildUrl requests a paged list, and parseData
 * turns secondPage.qaList into normal cards. isFirstPage is set in buildUrl and read by parseData
 * and hasMore, and applyPage copies it from another instance when the page is rebound.
 */
package com.qq.reader.module.sns.question.linkbook;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.question.card.ColumnCard;
import com.qq.reader.module.sns.question.card.FamousAuthorBannerCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayDailyCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayDiscussCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayHotAuthorCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSayNormalCard;
import com.qq.reader.module.sns.question.card.FamousAuthorSaySingCard;
import com.qq.reader.module.sns.question.fragment.NativeFamousAuthorSayFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousAuthorSayPage extends RebindNativePage {
  // true when the first page (column overview) is loaded, false for the paged question list
  private boolean isFirstPage;
  
  public FamousAuthorSayPage(Bundle bundle) {
    super(bundle);
  }
  
  @Override
  public void applyPage(NativePageBase page, boolean flag) {
    // For list pages the pageStamp is carried over as well, which keeps the paging position; the
    // overview page does not carry it over.
    if (page instanceof FamousAuthorSayPage) {
      this.isFirstPage = ((FamousAuthorSayPage)page).isFirstPage;
      if (!this.isFirstPage)
        this.pageStamp = ((FamousAuthorSayPage)page).pageStamp; 
    } 
  }
  
  @Override
  public String buildUrl(Bundle bundle) {
    String str;
    // -1 serves as the sentinel for "no index given" and selects the overview request.
    long l = bundle.getLong("KEY_PAGEINDEX", -1L);
    NativeUrlBuilder nativeUrlBuilder = new NativeUrlBuilder(bundle);
    if (l == -1L) {
      this.isFirstPage = true;
      str = nativeUrlBuilder.build(AppConfig3.FAMOUS_AUTHOR_SAY_URL, "");
    } else {
      this.isFirstPage = false;
      str = nativeUrlBuilder.build(AppConfig3.FAMOUS_AUTHOR_SAY_LIST_URL, "");
      // The key is known to be present here, so the fallback of 1 is not used; index 3 yields
      // "...?pageStamp=3&firstId=0" or "...&pageStamp=3&firstId=0".
      long l1 = bundle.getLong("KEY_PAGEINDEX", 1L);
      if (str.contains("?")) {
        str = str + "&pageStamp=" + l1 + "&firstId=0";
      } else {
        str = str + "?pageStamp=" + l1 + "&firstId=0";
      } 
    } 
    return str;
  }
  
  @Override
  public Class getFragmentClass() {
    return NativeFamousAuthorSayFragment.class;
  }
  
  protected void parseExtra(JSONObject json, JSONObject extraJson) {}
  
  @Override
  public void parseData(JSONObject json) {
    super.parseData(json);
    if (this.isFirstPage) {
      json = json.optJSONObject("firstPage");
      if (json != null) {
        // order gives the column ids in display order, and data holds each column's payload under
        // its id written as a string, e.g. "3".
        JSONArray jsonArray = json.optJSONArray("order");
        JSONObject dataObject = json.optJSONObject("data");
        List<Integer> arrayList = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++)
          arrayList.add(Integer.valueOf(jsonArray.optInt(i))); 
        int i = 0;
        while (i < length) {
          Integer integer = arrayList.get(i);
          BaseCard baseCard = null;
          // An id outside 1 to 5 creates no card but still counts as a position in order.
          switch (integer.intValue()) {
            default:
              break;
            case 5:
              baseCard = new FamousAuthorSayHotAuthorCard(this, "FamousAuthorSayHotAuthorCard");
              break;
            case 4:
              baseCard = new FamousAuthorSaySingCard(this, "FamousAuthorSaySingCard");
              break;
            case 3:
              baseCard = new FamousAuthorSayDailyCard(this, "FamousAuthorSayDailyCard");
              break;
            case 2:
              baseCard = new FamousAuthorSayDiscussCard(this, "FamousAuthorSayDiscussCard");
              break;
            case 1:
              baseCard = new FamousAuthorBannerCard(this, "AdvCard_Circle");
              break;
          } 
          if (baseCard != null) {
            baseCard.setEventListener(getEventListener());
            // The banner column (id 1) has an array as its payload, so it is wrapped as {"data":
            // [...]}; the other columns receive their object directly.
            if (integer.intValue() == 1)
              try {
                baseCard.fillData(new JSONObject().put("data", dataObject.optJSONArray(String.valueOf(integer))));
              } catch (JSONException e) {
                e.printStackTrace();
              }  
            else
              baseCard.fillData(dataObject.optJSONObject(String.valueOf(integer))); 
            this.cards.add(baseCard);
            if (baseCard instanceof ColumnCard) {
              // The card in the last order position has no bottom divider; if that last id was
              // unknown, the card before it keeps its divider.
              if (i == length - 1) {
                ((ColumnCard)baseCard).setBottomDividerState(false);
              } else {
                ((ColumnCard)baseCard).setBottomDividerState(true);
              } 
              ((ColumnCard)baseCard).setColumnId(integer);
            } 
          } 
          i++;
        } 
      } 
    } else {
      // List mode records the server's pageStamp for the next request and, unlike
      // FamousAuthorSayListPage, always builds normal cards.
      this.pageStamp = json.optInt("pageStamp");
      JSONArray jsonArray = json.optJSONObject("secondPage").optJSONArray("qaList");
      int length = jsonArray.length();
      for (int i = 0; i < length; i++) {
        JSONObject itemJson = jsonArray.optJSONObject(i);
        BaseCard famousAuthorSayNormalCard = new FamousAuthorSayNormalCard(this, "FamousAuthorSayNormalCard");
        famousAuthorSayNormalCard.fillData(itemJson);
        famousAuthorSayNormalCard.setEventListener(getEventListener());
        this.cards.add(famousAuthorSayNormalCard);
      } 
    } 
  }
  
  @Override
  public boolean hasMore() {
    // The overview always reports more content, so the paged list can load after it; list pages
    // defer to the base class.
    return this.isFirstPage ? true : super.hasMore();
  }
}

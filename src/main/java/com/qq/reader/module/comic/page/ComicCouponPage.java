/*
 * Builds the comic coupon page from a fixed URL and shows it in NativeFragmentOfComicCoupon
 * without the shared title bar. setJsonData maps each entry of the "data" array to a card by its
 * templateType and keeps only cards whose fillData succeeds. A header card is then put first, but
 * only if at least one card was kept.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicCouponBoutiqueCard;
import com.qq.reader.module.comic.card.ComicCouponCard;
import com.qq.reader.module.comic.card.ComicCouponGoodBookCard;
import com.qq.reader.module.comic.card.ComicCouponHeaderCard;
import com.qq.reader.module.comic.fragment.NativeFragmentOfComicCoupon;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponPage extends NativePage {
  public ComicCouponPage(Bundle bundle) {
    super(bundle);
  }

  @Override
  public String buildUrl(Bundle bundle) {
    // The bundle is ignored, so every coupon page requests the same URL.
    return AppConfig3.ComicConfig.COUPON_URL;
  }

  @Override
  public Class getFragmentClass() {
    return NativeFragmentOfComicCoupon.class;
  }

  /** The coupon page's fragment has its own title bar. */
  @Override
  public boolean isTitleBarVisible() {
    return false;
  }

  protected void handleJsonError(JSONObject json, JSONObject mJsonError) {

  }

  public void mergeFrom(NativePageBase sPage, boolean isLocalFilter) {
  }

  @Override
  public void setJsonData(JSONObject mJsonObject) {
    super.setJsonData(mJsonObject);
    JSONArray datas = mJsonObject.optJSONArray("data");
    // A missing or empty array leaves the page with no cards and no header.
    if (datas == null || datas.length() == 0) {

      return;
    }


    for (int i = 0; i < datas.length(); i++) {
      JSONObject data = datas.optJSONObject(i);
      if (data == null)
        continue;
      BaseCard card = null;
      int template = data.optInt("templateType");
      // Templates 1 and 2 both use ComicCouponCard and differ only in its third argument.
      // Templates 3 and 4 have their own cards, and any other value is skipped.
      switch (template) {
        case 1:
          card = new ComicCouponCard(this, String.valueOf(template), 1);
          break;
        case 2:
          card = new ComicCouponCard(this, String.valueOf(template), 2);
          break;
        case 3:
          card = new ComicCouponGoodBookCard(this, String.valueOf(template));
          break;
        case 4:
          card = new ComicCouponBoutiqueCard(this, String.valueOf(template));
          break;
        default:

          break;
      }
      if (card != null) {
        addCard(card, data);

      }
    }
    // For example, data holding only {"templateType":5} yields no cards, so no header is added
    // either.
    if(!getCards().isEmpty()){
      BaseCard headerCard = new ComicCouponHeaderCard(this,"header");
      // The header gets an empty JSON object, is inserted at index 0, and is keyed by its type.
      headerCard.fillData(new JSONObject());
      headerCard.setEventListener(getListener());
      cards.add(0,headerCard);
      cardsById.put(headerCard.getType(), headerCard);
    }

  }

  /**
   * A card joins the page only if fillData accepts the JSON. Cards are keyed by type, so two
   * entries with the same template both stay in the list while the later one replaces the earlier
   * in cardsById.
   */
  protected void addCard(BaseCard card, JSONObject json) {
    if (card != null && card.fillData(json)) {
      card.setEventListener(getListener());
      cards.add(card);
      cardsById.put(card.getType(), card);
    }
  }

  @Override
  public boolean isTimeout() {
    return true;
  }

}

/*
 * Static header card that needs no data and always shows a fixed drawable in its image view.
 */
package com.qq.reader.module.comic.card;

import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class ComicCouponHeaderCard extends BaseCard {
  public ComicCouponHeaderCard(BaseNativePage nativePage, String name) {
    super(nativePage, name);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.comic_coupon_header_layout;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {

    // Always returns true and ignores the JSON, so the header is shown whatever the page data
    // contains.
    return true;
  }

  @Override
  public void attachView() {

    View view = getCardRootView();

    if (view != null) {
      ImageView headerImg = (ImageView) ViewHolderUtils.findCachedView(view, R.id.header_img);
      // The image is set on every bind rather than taken from the parsed data.
      headerImg.setImageResource(R.drawable.comic_coupon_header);
    }

  }
}

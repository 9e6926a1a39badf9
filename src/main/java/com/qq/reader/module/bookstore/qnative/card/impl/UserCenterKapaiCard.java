/*
 * Builds a user-center row that links to a card hall, either the viewer's own or another user's.
 * parseData copies the isOwn flag and the cardInfo count, qurl and red flag into fields, and
 * returns whether the row should be shown. attachView reads those same fields to set the title,
 * red dot and count text, binds a click that opens the stored qurl, and logs an exposure event.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterKapaiCard extends BaseCard {
  private int mCount;
  private boolean mShowRed;
  private boolean isOwn;
  private String mQurl;

  public UserCenterKapaiCard(BaseNativePage bindPage, String cardId) {
    super(bindPage, cardId);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.user_center_item_card_layout;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    // Only an integer 1 counts as own; a missing key reads as 0, so the row is treated as another
    // user's.
    isOwn = jsonObject.optInt("isOwn") == 1;
    JSONObject cardInfo = jsonObject.optJSONObject("cardInfo");
    // Without cardInfo these fields are left untouched, so on a new card mQurl stays null and the
    // checks below hide the row.
    if (cardInfo != null) {
      mCount = cardInfo.optInt("count");
      mQurl = cardInfo.optString("qurl");
      mShowRed = cardInfo.optInt("red") == 1;
    }
    if (isOwn) {
      //own的情况，不需要显示数量，但是需要有跳转
      return !TextUtils.isEmpty(mQurl);
    } else {
      //对别人来说，没有数量和跳转的时候不显示
      if (mCount <= 0 || TextUtils.isEmpty(mQurl)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void attachView() {
    TextView titleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_item_title);
    TextView descView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_item_desc);
    View dividerView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_item_divier);
    View redTipView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.user_center_kapai_redtip);
    dividerView.setVisibility(View.VISIBLE);
    // The red dot can appear only on the viewer's own row, and only when cardInfo sent red as 1.
    if (isOwn) {
      titleView.setText("我的卡牌馆");
      if (mShowRed) {
        redTipView.setVisibility(View.VISIBLE);
      } else {
        redTipView.setVisibility(View.GONE);
      }
    } else {
      titleView.setText("TA的卡牌馆");
      redTipView.setVisibility(View.GONE);
    }
    // A count of zero or less leaves the description text as the layout or an earlier bind set it.
    if (mCount > 0) {
      descView.setText(mCount + "张");
    }

    getCardRootView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Errors from opening the link or logging are caught, so the click is still reported to
          // StatProxy below.
          URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl, null);

          Map<String, String> params = new HashMap<>();
          params.put("origin", isOwn ? "1" : "0");
          RDM.stat("event_A279", params, ReaderApplication.getApplicationImp());

        } catch (Exception e) {
          e.printStackTrace();
        }
        StatProxy.onClick(v);
      }
    });

    // This exposure event is logged on every attachView, with origin 1 for the viewer's own row
    // and 0 for another user's.
    Map<String, String> params = new HashMap<>();
    params.put("origin", isOwn? "1": "0");
    RDM.stat("event_A278", params, ReaderApplication.getApplicationImp());

  }

}

/*
 * Builds a user-center card with a medal wall and a card-hall strip, each showing a count and a
 * row of icons. parseData sizes a URL array from each count, fills it from the matching JSON list
 * and pulls the card-hall data from cardInfo. attachView then picks a layout from the two counts:
 * medals only, card hall only, or both side by side. In a single-area layout up to six icons are
 * spaced evenly; with both areas, each shows at most three. A click on each area opens that area's
 * own qurl.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.UserCenterPage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterMedalCard extends BaseCard {
  /**
   * Icon URLs, sized to medalCount rather than to the list length; this stays null when the count
   * is not positive.
   */
  private String[] medalUrls;
  private String medalQurl;
  private int medalcount;

  private String[]kapaiUrls;
  private String kapaiQurl;
  private int kapaicount;

  private String userId;
  /**
   * Six image slots per area; the display loops never index past six, so any extra URLs are not
   * shown.
   */
  private int[] medalIds = {R.id.medal_0 ,R.id.medal_1,R.id.medal_2,R.id.iv_user_center_medal_3,R.id.iv_user_center_medal_4,R.id.iv_user_center_medal_5};
  private int[] kapaiIds = {R.id.iv_user_center_kapai_0 ,R.id.iv_user_center_kapai_1,R.id.iv_user_center_kapai_2,R.id.iv_user_center_kapai_3,R.id.iv_user_center_kapai_4,R.id.iv_user_center_kapai_5};
  public UserCenterMedalCard(BaseNativePage bindPage, String cardId) {
    super(bindPage, cardId);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.user_center_medal_card_layout;
  }

  @Override
  protected boolean parseData(JSONObject jSONObject) throws Exception {
    if (jSONObject != null) {
      medalcount = jSONObject.optInt("medalCount");
      if (medalcount > 0) {
        medalUrls = new String[medalcount];
      }
      medalQurl = jSONObject.optString("medalQurl");
      JSONArray medalList = jSONObject.optJSONArray("medalList");
      BaseNativePage page = getBindPage();
      if (page != null && page instanceof UserCenterPage) {
        // userId is filled only when the bound page is a UserCenterPage.
        userId = ((UserCenterPage) page).userId;
      }

      JSONObject cardInfo = jSONObject.optJSONObject("cardInfo");
      // A missing cardInfo gives no list, a count of 0 and an empty qurl, so only medals can make
      // the card visible.
      JSONArray kapaiList  = cardInfo != null ? cardInfo.optJSONArray("list") : null;
      kapaicount = cardInfo != null ? cardInfo.optInt("count") : 0;
      kapaiQurl = cardInfo != null ? cardInfo.optString("qurl") : "";
      if (kapaicount > 0) {
        kapaiUrls = new String[kapaicount];
      }

      // The card is hidden when neither list is present or both counts are zero; a positive count
      // with no list still passes, leaving that URL array full of nulls.
      if (medalList == null && kapaiList == null) {
        return false;
      }

      if (kapaicount == 0 && medalcount == 0) {
        return false;
      }
      if (medalList != null && medalList.length() > 0) {
        // Copies at most min(list length, count) entries: a count of 5 with 3 items fills indexes
        // 0 to 2 and leaves 3 and 4 null, while a count of 2 with 4 items reads only the first
        // two, which also keeps writes inside the array.
        for (int i = 0; i < medalList.length() && i < medalcount; i++) {
          JSONObject item = medalList.optJSONObject(i);
          if (item != null) {
            medalUrls[i] = item.optString("icon");
          }
        }
      }
      if (kapaiList != null && kapaiList.length() > 0) {
        for (int i = 0; i < kapaiList.length() && i < kapaicount; i++) {
          JSONObject item = kapaiList.optJSONObject(i);
          if (item != null) {
            kapaiUrls[i] = item.optString("img");
          }
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public void attachView() {

    View mRoot = getCardRootView();
    if (mRoot == null) {
      return;
    }

    ImageView medalImg;
    ImageView kapaiImg;
    View medalArea = ViewHolderUtils.findCachedView(mRoot, R.id.my_medal_area);
    View kapaiArea = ViewHolderUtils.findCachedView(mRoot, R.id.my_kapai_area);
    TextView medalCount = (TextView) ViewHolderUtils.findCachedView(mRoot, R.id.tv_my_medal_count);
    TextView kapaiCount = (TextView) ViewHolderUtils.findCachedView(mRoot, R.id.tv_my_card_count);
    // parseData already rejected the case where both counts are zero, so this branch runs only
    // with a non-zero medal count.
    if (kapaicount == 0) {// 只显示勋章墙
      kapaiArea.setVisibility(View.GONE);
      medalArea.setVisibility(View.VISIBLE);
      medalCount.setText("(" + medalcount + ")");
      for (int i = 0; i < medalUrls.length && i < medalIds.length; i++) {
        medalImg = (ImageView) ViewHolderUtils.findCachedView(mRoot, medalIds[i]);
        // The first icon keeps its layout margin; each later one gets a computed left gap.
        if (i != 0) {
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) medalImg.getLayoutParams();
          int imageSize = (int) (getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_dp_40));
          int marginleftRight = (int) (getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_left_right_margin));
          // Splits what is left of AppConfig.failCount after six 40dp icons and the two side
          // margins into seven gaps; with 1080, icons of 120 and margins of 48, the gap is (1080 -
          // 720 - 96) / 7 = 37 by integer division.
          params.setMargins((AppConfig.failCount -  imageSize * 6 - 2 * marginleftRight) / 7, 0, 0, 0);
          medalImg.setLayoutParams(params);
        }
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(medalUrls[i], medalImg, ImageOptionsProvider.getInstance().getOptions(R.drawable.medal_default));
        medalImg.setVisibility(View.VISIBLE);
      }
    } else if (medalcount == 0) {// 只显示卡牌馆
      medalArea.setVisibility(View.GONE);
      kapaiArea.setVisibility(View.VISIBLE);
      kapaiCount.setText("(" + kapaicount + ")");
      // Uses the same spacing as the medal row but with 28dp icons; the bound uses medalIds, which
      // has the same six slots as kapaiIds.
      for (int i = 0; i < kapaiUrls.length && i < medalIds.length; i++) {

        kapaiImg = (ImageView) ViewHolderUtils.findCachedView(mRoot, kapaiIds[i]);
        if (i != 0) {
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) kapaiImg.getLayoutParams();
          int imageSize = (int) (getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_dp_28));
          int marginleftRight = (int) (getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.common_left_right_margin));
          params.setMargins((AppConfig.failCount -  imageSize * 6 - 2 * marginleftRight) / 7, 0, 0, 0);
          kapaiImg.setLayoutParams(params);
        }
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(kapaiUrls[i], kapaiImg, ImageOptionsProvider.getInstance().getDefaultOptions());
        kapaiImg.setVisibility(View.VISIBLE);
      }
    } else {// 都显示

      // With both areas visible, each shows at most three icons and keeps the layout's own
      // margins.
      kapaiCount.setText("(" + kapaicount + ")");
      medalCount.setText("(" + medalcount + ")");

      kapaiArea.setVisibility(View.VISIBLE);
      medalArea.setVisibility(View.VISIBLE);

      for (int i = 0; i < medalUrls.length && i< 3;i ++) {
        medalImg = (ImageView) ViewHolderUtils.findCachedView(mRoot, medalIds[i]);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(medalUrls[i], medalImg, ImageOptionsProvider.getInstance().getOptions(R.drawable.medal_default));
        medalImg.setVisibility(View.VISIBLE);
      }

      for (int i = 0 ;i < kapaiUrls.length&& i < 3;i++) {
        kapaiImg = (ImageView) ViewHolderUtils.findCachedView(mRoot, kapaiIds[i]);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(kapaiUrls[i], kapaiImg, ImageOptionsProvider.getInstance().getDefaultOptions());
        kapaiImg.setVisibility(View.VISIBLE);
      }
    }

    medalArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          EventListener presenter = getEvnetListener();
          // Opens the medal qurl only when a listener exists and its activity is not finishing.
          if (null != presenter) {
            final Activity activity = presenter.getFromActivity();
            if (null != activity && !activity.isFinishing()) {
              URLCenter.excuteURL(activity, medalQurl, null);
            }
          }
        } catch (Exception e) {
          Logger.w("UserCenterMedalCard", e.getMessage());
        }
        StatProxy.onClick(v);
      }
    });

    kapaiArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Here the listener is used directly, without the checks the medal area makes; any
          // exception thrown is logged, and the click is still reported below.
          URLCenter.excuteURL(getEvnetListener().getFromActivity(), kapaiQurl, null);
        } catch (Exception e) {
          Logger.w("UserCenterMedalCard", e.getMessage());
        }
        StatProxy.onClick(v);
      }
    });
  }
}

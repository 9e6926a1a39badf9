/*
 * Shows a single entrance banner built from the first "adList" entry: an icon loaded from a URL, a
 * styled intro text and a background chosen by button status. A tap anywhere on the card opens the
 * entry's action URL, going through login first when the user is logged out. Exposure is reported
 * on each bind, and a click event is sent before the URL opens. combineDesc splits a
 * "value|suffix" intro into two styled parts.
 */
package com.qq.reader.module.comic.card;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.filebrowser.StringCheck;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponEntranceCard extends BaseCard {

  /**
   * Kept as the raw string; only the exact value "1" selects the collect background.
   */
  private String mBtnStatus;
  private String mImgUrl;
  private String mCouponIntro;
  private String mQurl;


  public ComicCouponEntranceCard(BaseNativePage baseNativePage, String name) {
    super(baseNativePage, name);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.comic_coupon_entrance_layout;
  }


  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    if (jsonObject != null) {
      JSONArray array = jsonObject.optJSONArray("adList");
      if (array != null && array.length() > 0) {
        // Only the first element is read; later ads are ignored.
        JSONObject child = array.optJSONObject(0);
        if (child != null) {
          mImgUrl = child.optString("imageUrl");
          // The title is only the fallback text. When extInfo exists, its "extension" replaces it,
          // and optString yields "" for a missing key, so the intro can end up empty.
          mCouponIntro = child.optString("title");
          mQurl = child.optString("actionUrl");
          JSONObject extInfo = child.optJSONObject("extInfo");
          if (extInfo != null) {
            mCouponIntro = extInfo.optString("extension");
            mBtnStatus = extInfo.optString("btnStatus");
          }
          // Returns true once the first entry is an object, even if its fields are empty.
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public void attachView() {
    View view = getCardRootView();
    if (view != null) {

      View root = ViewHolderUtils.findCachedView(view, R.id.coupon_root);
      // Any status other than "1", including null when extInfo was absent, uses the review
      // background.
      root.setBackgroundResource("1".equals(mBtnStatus) ? R.drawable.comic_coupon_collect_bg : R.drawable.comic_coupon_review_bg);

      TextView couponText = (TextView) ViewHolderUtils.findCachedView(view, R.id.coupon_text);
      couponText.setText(combineDesc(mCouponIntro));

      ImageView couponIcon = (ImageView) ViewHolderUtils.findCachedView(view, R.id.coupon_icon);
      ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mImgUrl, couponIcon, ImageOptionsProvider.getInstance().getCouponOptions());

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Logged-out taps queue the action as the login next task, and only login result 1 runs
          // it. That path also reports coupon task 2 after opening the URL.
          if (!LoginManager.isLoggedIn()) {
            if (getEvnetListener() != null) {
              ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
              if (activity != null) {
                activity.setLoginNextTask(new LoginCallback2() {
                  @Override
                  public void onLoginResult(int result) {
                    switch (result) {
                      case 1:
                        try {
                          statClick();
                          URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
                          ComicCouponUtil.reportCouponTask(2);
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                        break;
                      default:
                        break;
                    }
                  }
                });
                activity.startLogin();
              }
            }
          } else {
            // On the logged-in path the click event is sent and the URL is opened; any exception
            // is caught and printed.
            try {
              statClick();
              URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // StatProxy records the tap on both paths.
          StatProxy.onClick(v);
        }
      });

      // Exposure is sent on every attachView, so a rebind counts again.
      statExposure();

    }
  }

  private void statExposure() {
    Map<String, String> params = new HashMap<>();
    params.put("origin", "1");
    RDM.stat("event_Z544", params, ReaderApplication.getApplicationImp());
  }

  private void statClick() {
    Map<String, String> params = new HashMap<>();
    params.put("origin", "1");
    RDM.stat("event_Z545", params, ReaderApplication.getApplicationImp());
  }

  // "value|suffix" is shown as a large red value followed by a small blue suffix
  private CharSequence combineDesc(String fullDesc) {
    // For example, "50|coupon" gives "50" at size 34 followed by "coupon" at 14. "120|coupon" uses
    // size 28 for the value because it has more than two characters, and a value that fails
    // StringCheck.isNumeric also uses 28.
    if (TextUtils.isEmpty(fullDesc)) {
      return "";
    } else if (fullDesc.contains("|")) {
      // split drops trailing empty strings, so "50|" yields one element and the raw text is
      // returned. "a|b|c" keeps only "a" and "b".
      String[] arg = fullDesc.split("\\|");
      if (arg.length >= 2) {
        String desc = arg[0];
        String endDesc = arg[1];
        if (!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(endDesc)) {
          SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
          if (StringCheck.isNumeric(desc)) {
            spannableStringBuilder.append(ComicCouponUtil.buildStyledText(desc, desc.length() <= 2 ? 34 : 28, Color.parseColor("#FF4D3A"), true));
          } else {
            spannableStringBuilder.append(ComicCouponUtil.buildStyledText(desc, 28, Color.parseColor("#FF4D3A"), true));
          }
          spannableStringBuilder.append(ComicCouponUtil.buildStyledText(endDesc, 14, Color.parseColor("#7FB8FF"), false));
          return spannableStringBuilder;
        }
      }
      // An empty part on either side of the bar also falls back to the raw text.
      return fullDesc;
    } else {
      return fullDesc;
    }
  }
}

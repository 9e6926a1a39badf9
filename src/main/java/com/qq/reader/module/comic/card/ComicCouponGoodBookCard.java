/*
 * Shows one recommended comic together with a reading task and its reward button. parseData copies
 * the first package and its "extInfo" object into a per-card GoodBookModel. attachView binds that
 * model to the cover, title, category, description and button, and ties the model to the cover and
 * the button for statistics. The button follows the same status scheme as the list card: 0 opens
 * the task URL, 1 collects the coupon through ComicCouponUtil with results reported to the card's
 * callback, and 2 disables it. Tapping the cover opens the comic detail page for the book id.
 */
package com.qq.reader.module.comic.card;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.statistics.StatManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.StatisticsSource;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponGoodBookCard extends BaseCard {


  /**
   * Set on each attachView, so the login callback and doClickAction use the button from the latest
   * bind.
   */
  private TextView mBtnView;

  /**
   * Main-looper handler that is handed to each collect request.
   */
  private Handler mHandler;
  /**
   * Held strongly here because collectCoupon only receives a WeakReference to it.
   */
  private ComicCouponUtil.CollectCallback mGiftListener;

  /**
   * Per instance, so each card keeps its own model. Binding and clicks use whatever this card's
   * most recent parseData stored.
   */
  private GoodBookModel model;

  public ComicCouponGoodBookCard(BaseNativePage nativePage, String name) {
    super(nativePage, name);
    mHandler = new Handler(Looper.getMainLooper());
    mGiftListener = new ComicCouponUtil.CollectCallback() {
      @Override
      public void onCollectSuccess() {
        ComicCouponUtil.openNativeFunction(getEvnetListener());
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getText(R.string.comic_coupon_collect_suc), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onCollectFailed(String msg) {
        // A failure with no message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
          CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
        }
      }
    };
  }

  @Override
  public int getResLayoutId() {
    return R.layout.comic_coupon_goodbook_layout;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    if (jsonObject != null) {
      JSONArray jsonArray = jsonObject.optJSONArray("packageList");
      if (jsonArray != null && jsonArray.length() != 0) {
        // A new model is assigned as soon as the list is non-empty, before the package and extInfo
        // checks below.
        model = new GoodBookModel();
        model.giftType = jsonObject.optInt("giftType");

        // Only the first package is read.
        JSONObject packageObj = jsonArray.optJSONObject(0);
        if (packageObj != null) {
          JSONObject goodBookObj = packageObj.optJSONObject("extInfo");
          // Without extInfo the method returns false, even though the package exists.
          if (goodBookObj != null) {

            model.btnDesc = packageObj.optString("btnDesc");
            model.btnStatus = packageObj.optInt("btnStatus");
            model.btnQurl = packageObj.optString("btnQurl");
            model.pid = packageObj.optString("pid");
            model.itemCount = packageObj.optInt("itemCount");
            model.itemName = packageObj.optString("itemName");
            // When readTime is 0, a later status-0 click also reports coupon task 3.
            model.readTime = packageObj.optInt("readTime");
            model.origin = packageObj.optInt("origin");

            model.bid = goodBookObj.optString("bid");
            model.recommend = goodBookObj.optString("recommend");
            model.imageUrl = goodBookObj.optString("imageUrl");
            model.title = goodBookObj.optString("title");
            model.category = goodBookObj.optString("category");
            model.desc = goodBookObj.optString("desc");

            // The column id is the gift type as a string; for example, 4 gives "4".
            setColumnId(String.valueOf(model.giftType));
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public void attachView() {

    View view = getCardRootView();

    if (view != null) {
      TextView recommend = (TextView) ViewHolderUtils.findCachedView(view, R.id.recommend);
      RoundImageView imageView = (RoundImageView) ViewHolderUtils.findCachedView(view, R.id.comic_img);
      TextView comicName = (TextView) ViewHolderUtils.findCachedView(view, R.id.comic_name);
      TextView comicTag = (TextView) ViewHolderUtils.findCachedView(view, R.id.comic_tag);
      TextView desc = (TextView) ViewHolderUtils.findCachedView(view, R.id.desc);
      mBtnView = (TextView) ViewHolderUtils.findCachedView(view, R.id.task_btn);

      // Reads the model left by the latest parseData.
      recommend.setText(model.recommend);
      imageView.setRadius(
          DisplayUtils.dpToPx(2.0F),
          DisplayUtils.dpToPx(2.0F),
          0,
          0);
      ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(model.imageUrl, imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());

      comicName.setText(model.title);
      comicTag.setText(model.category);
      desc.setText(combineDesc(model.desc));
      mBtnView.setText(model.btnDesc);

      // Status 2 disables the button and removes its listener; any other value keeps it clickable.
      if (model.btnStatus == 2) {
        mBtnView.setEnabled(false);
        mBtnView.setOnClickListener(null);
      } else {
        mBtnView.setEnabled(true);
        View.OnClickListener l = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // When the user is logged out, the action is queued as the login next task and runs
            // only when the login result is 1.
            if (!LoginManager.isLoggedIn()) {
              if (getEvnetListener() != null) {
                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                if (activity != null) {
                  activity.setLoginNextTask(new LoginCallback2() {
                    @Override
                    public void onLoginResult(int result) {
                      switch (result) {
                        case 1:
                          // Passes the field rather than a captured local, so after a rebind the
                          // newest button is used.
                          doClickAction(mBtnView);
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
              doClickAction(mBtnView);
            }
            // The tap is reported to StatProxy on both paths.
            StatProxy.onClick(v);
          }

        };
        mBtnView.setTag(l);
        mBtnView.setOnClickListener(l);

      }

      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With an empty bid the tap does nothing except the StatProxy report.
          if (!TextUtils.isEmpty(model.bid)) {
            JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), model.bid, null, null);
          }
          StatProxy.onClick(v);
        }
      });
      // Binds the model to both views, so statistics on them carry the book id.
      StatManager.getInstance().bindItemTag(imageView, model);
      StatManager.getInstance().bindItemTag(mBtnView, model);

      // report exposure
      Map<String, String> eventParams = new HashMap<>();
      // Exposure is sent with the package origin on every bind.
      eventParams.put("origin", String.valueOf(model.origin));
      RDM.stat("event_Z540", eventParams, ReaderApplication.getApplicationImp());
    }
  }


  /**
   * Reads status, URL, pid and gift type from the model at click time, so a newer parseData
   * changes what a pending login callback does.
   */
  private void doClickAction(TextView view) {
    Map<String, String> eventParams = new HashMap<>();

    if (model.btnStatus == 0) {
      try {
        eventParams.put("origin", "0");
        URLCenter.excuteURL(getEvnetListener().getFromActivity(), model.btnQurl);
        // Task 3 is reported only when readTime is 0, and only if the URL call above did not
        // throw.
        if (model.readTime == 0) {
          ComicCouponUtil.reportCouponTask(3);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (model.btnStatus == 1) {
      eventParams.put("origin", "1");
      // Weak references to the button and the listener keep the request from holding the card.
      ComicCouponUtil.collectCoupon(
          new ComicCouponUtil.CouponCollectParams(model.pid, null, model.giftType),
          new WeakReference<>(view),
          mHandler,
          new WeakReference<>(mGiftListener)
      );
    }

    // Sent for every click. The origin is "0" or "1", or absent for any other status.
    RDM.stat("event_Z541", eventParams, ReaderApplication.getApplicationImp());
  }

  /**
   * Builds "desc count name". For example, desc "Read to earn", itemCount 5 and itemName "coupons"
   * give "Read to earn 5 coupons", with the count at size 16 in its own colour and the text parts
   * at 14.
   */
  private CharSequence combineDesc(String desc) {
    if (TextUtils.isEmpty(desc)) {
      return "";
    } else {
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
      spannableStringBuilder.append(ComicCouponUtil.buildStyledText(desc, 14, ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102), false));
      spannableStringBuilder.append(" ");
      // itemCount is printed even when it is 0.
      spannableStringBuilder.append(ComicCouponUtil.buildStyledText(String.valueOf(model.itemCount), 16, Color.parseColor("#FF7077"), true));
      spannableStringBuilder.append(" ");
      // Without an item name the text ends with a trailing space.
      if (!TextUtils.isEmpty(model.itemName)) {
        spannableStringBuilder.append(ComicCouponUtil.buildStyledText(model.itemName, 14, ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102), false));
      }
      return spannableStringBuilder;
    }

  }

  /**
   * Plain holder filled field by field in parseData; fields left unset keep their defaults.
   */
  private final static class GoodBookModel implements StatisticsSource {
    private int giftType;

    private int readTime;
    private int btnStatus;
    private String btnDesc;
    private String btnQurl;
    private String pid;
    private String itemName;
    private int itemCount;
    private int origin;

    private String bid;
    private String recommend;
    private String imageUrl;
    private String title;
    private String category;
    private String desc;

    @Override
    public void write(ParamMap pm) {
      pm.put("dt", "bid");
      // String.valueOf turns a null bid into "null".
      pm.put("did", String.valueOf(this.bid));
    }
  }
}

/*
 * Renders a list of coupon packages as rows in one card, each row with an action button whose
 * behaviour depends on the package's button status. parseData fills a shared list from the
 * "packageList" JSON array with Gson and records the gift type. attachView then rebuilds the
 * container from that list, one ComicCouponCardView per package, and reports an exposure event for
 * each row. A button click goes through login first when the user is logged out, then
 * doClickAction either opens the package's URL or starts a coupon collection whose result comes
 * back through the card's CollectCallback. The data type passed to the constructor picks the tag
 * image and which statistics events are sent.
 */
package com.qq.reader.module.comic.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.module.comic.views.ComicCouponCardView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.StatisticsSource;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponCard extends BaseCard {

  /**
   * Data types accepted by the constructor. getTitleTagRes and the statistics calls branch on
   * them, and any other value gets no tag image and no events.
   */
  public static final int TYPE_ROOKIE = 1;
  public static final int TYPE_DAILY = 2;

  /**
   * Gift type from the last successful parseData. It becomes the column id and is passed into
   * every collect request.
   */
  private int mGType;
  private int mDataType;
  private Gson mGson = new Gson();
  /**
   * Copy-on-write list, so attachView can iterate while parseData replaces the contents. It is
   * cleared and refilled on each non-empty parse.
   */
  private List<CouponPackage> mCouponItemBeanList = new CopyOnWriteArrayList<>();
  /**
   * Main-looper handler that is handed to collectCoupon with each request.
   */
  private Handler mHandler;
  /**
   * Held strongly here because collectCoupon only receives a WeakReference to it; without this
   * field the listener could be collected before a result arrives.
   */
  private ComicCouponUtil.CollectCallback mGiftListener;

  public ComicCouponCard(BaseNativePage nativePage, String name, int dataType) {
    super(nativePage, name);
    mDataType = dataType;
    mHandler = new Handler(Looper.getMainLooper());
    mGiftListener = new ComicCouponUtil.CollectCallback() {
      @Override
      public void onCollectSuccess() {
        // On success, open the native function through the page listener and show the shared
        // success toast.
        ComicCouponUtil.openNativeFunction(getEvnetListener());
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getText(R.string.comic_coupon_collect_suc), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onCollectFailed(String msg) {
        // A failure with an empty or null message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
          CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
        }
      }
    };

  }

  @Override
  public int getResLayoutId() {
    return R.layout.comic_coupon_container_layout;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    if (jsonObject != null) {
      JSONArray jsonArray = jsonObject.optJSONArray("packageList");
      // An absent or empty array returns false and leaves the previous list and gift type
      // untouched.
      if (jsonArray != null && jsonArray.length() != 0) {
        mGType = jsonObject.optInt("giftType");
        // The list is cleared before Gson parses, so if parsing throws, the exception propagates
        // and the list is left empty.
        mCouponItemBeanList.clear();
        List<CouponPackage> temps = mGson.fromJson(
            jsonArray.toString(),
            new TypeToken<List<CouponPackage>>() {
            }.getType()
        );
        mCouponItemBeanList.addAll(temps);
        // The column id is the gift type as a string; for example, giftType 3 gives "3".
        setColumnId(String.valueOf(mGType));
        return true;
      }
    }
    return false;
  }

  @Override
  public void attachView() {
    View view = getCardRootView();
    if (view != null) {

      LinearLayout container = (LinearLayout) ViewHolderUtils.findCachedView(view, R.id.coupon_container);
      // Row views are recreated on every bind, so old rows are removed first to avoid duplicates.
      if (container.getChildCount() > 0) {
        container.removeAllViews();
      }

      for (int i = 0; i < mCouponItemBeanList.size(); i++) {
        CouponPackage item = mCouponItemBeanList.get(i);
        if (item != null) {
          fillItemData(getEvnetListener().getFromActivity(), container, item);
        }
      }

      ImageView tagImg = (ImageView) ViewHolderUtils.findCachedView(view, R.id.coupon_container_tag);
      int resId = getTitleTagRes();
      // With an unknown data type resId is 0, and the image keeps whatever it showed before.
      if (resId != 0) {
        tagImg.setImageResource(resId);
      }

    }
  }

  private int getTitleTagRes() {
    int resId = 0;
    switch (mDataType) {
      case TYPE_ROOKIE:
        resId = R.drawable.comic_coupon_rookie_tag;
        break;
      case TYPE_DAILY:
        resId = R.drawable.comic_coupon_daily_tag;
        break;
    }
    return resId;
  }

  private void fillItemData(Context context, LinearLayout parent, final CouponPackage item) {
    if (item != null) {
      // Status and URL are captured as finals at bind time, so a click acts on these values even
      // if the list is replaced later.
      final int state = item.getBtnStatus();
      final String qurl = item.getBtnQurl();
      ComicCouponCardView view = new ComicCouponCardView(context);
      view.setViewData(item);
      final TextView btn = view.getBtn();
      // Status 2 disables the button and drops its listener. Any other status, including unknown
      // ones, gets an enabled button.
      if (state == 2) {
        btn.setEnabled(false);
        btn.setOnClickListener(null);
      } else {
        btn.setEnabled(true);
        View.OnClickListener l = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // When the user is logged out, the action is queued as the activity's login next task
            // and runs only if the login result is 1; any other result drops the click.
            if (!LoginManager.isLoggedIn()) {
              if (getEvnetListener() != null) {
                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                if (activity != null) {
                  activity.setLoginNextTask(new LoginCallback2() {
                    @Override
                    public void onLoginResult(int result) {
                      switch (result) {
                        case 1:
                          doClickAction(state, qurl, item.getPid(), btn);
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
              doClickAction(state, qurl, item.getPid(), btn);
            }
            // The tap is reported to StatProxy whether or not the action ran.
            StatProxy.onClick(v);
          }

        };
        btn.setTag(l);
        btn.setOnClickListener(l);
      }
      parent.addView(view);
      // report exposure
      Map<String, String> eventParams = new HashMap<>();
      // Exposure is reported once per row on every attachView, with the package's origin; for
      // example, origin 2 sends "2".
      eventParams.put("origin", String.valueOf(item.getOrigin()));
      if (mDataType == ComicCouponCard.TYPE_ROOKIE) {
        RDM.stat("event_Z534", eventParams, ReaderApplication.getApplicationImp());
      } else if (mDataType == ComicCouponCard.TYPE_DAILY) {
        RDM.stat("event_Z536", eventParams, ReaderApplication.getApplicationImp());
      }
    }
  }


  /**
   * Status 0 opens the package URL and status 1 requests collection for the package id. Any other
   * status only sends the click event, with no origin parameter.
   */
  private void doClickAction(int state, String qurl, String pid, TextView btn) {

    Map<String, String> eventParams = new HashMap<>();

    if (state == 0) {
      try {
        eventParams.put("origin", "0");
        // Any exception here is caught and printed, so the click event below is still sent.
        URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (state == 1) {
      eventParams.put("origin", "1");
      // The button and the listener go in as weak references, so the request does not keep the
      // view or the card alive.
      ComicCouponUtil.collectCoupon(
          new ComicCouponUtil.CouponCollectParams(pid, null, mGType),
          new WeakReference<>(btn),
          mHandler,
          new WeakReference<>(mGiftListener)
      );
    }

    if (mDataType == ComicCouponCard.TYPE_ROOKIE) {
      RDM.stat("event_Z535", eventParams, ReaderApplication.getApplicationImp());
    } else if (mDataType == ComicCouponCard.TYPE_DAILY) {
      RDM.stat("event_Z537", eventParams, ReaderApplication.getApplicationImp());
    }
  }


  /**
   * Gson bean for one entry of "packageList". Fields map to the JSON keys named in the annotations
   * and keep their defaults (null or 0) when a key is missing.
   */
  public static class CouponPackage implements StatisticsSource {

    @SerializedName("pid")
    private String pid;
    @SerializedName("activityId")
    private String activityId;

    @SerializedName("taskName")
    private String taskName;
    @SerializedName("packageReceiveNum")
    private int packageReceiveNum;
    @SerializedName("itemCount")
    private int itemCount;

    @SerializedName("itemName")
    private String itemName;
    @SerializedName("packageDesc")
    private String packageDesc;
    @SerializedName("packageProcess")
    private int packageProcess;

    @SerializedName("btnStatus")
    private int btnStatus;
    @SerializedName("btnDesc")
    private String btnDesc;
    @SerializedName("btnQurl")
    private String btnQurl;

    @SerializedName("origin")
    private int origin;

    public String getPid() {
      return pid;
    }

    public String getActivityId() {
      return activityId;
    }

    public String getTaskName() {
      return taskName;
    }

    public int getPackageReceiveNum() {
      return packageReceiveNum;
    }

    public int getItemCount() {
      return itemCount;
    }

    public String getItemName() {
      return itemName;
    }

    public String getPackageDesc() {
      return packageDesc;
    }

    public int getPackageProcess() {
      return packageProcess;
    }

    public int getBtnStatus() {
      return btnStatus;
    }

    public String getBtnDesc() {
      return btnDesc;
    }

    public String getBtnQurl() {
      return btnQurl;
    }

    public int getOrigin() {
      return origin;
    }

    @Override
    public void write(ParamMap pm) {
      pm.put("dt", "aid");
      pm.put("did", getActivityId());
    }
  }
}

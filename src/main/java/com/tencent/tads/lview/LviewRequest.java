/*
 * Base for ad requests posted to the configured Lview URL. Subclasses supply slot entries through
 * buildSlotArray, and buildRequestJson wraps them with platform, channel, encrypted request id and
 * user ids. sendRequest puts that body in an LviewHttpRequest that reports back to this object and
 * queues it. Orders, locations and extras can be collected on the instance; on failure the request
 * times of the pending ids are cleared in the splash manager.
 */
package com.tencent.tads.lview;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.adcore.service.AdCoreStore;
import com.tencent.adcore.service.CookieManager2;
import com.tencent.adcore.utility.AdCoreSystemUtil;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.http.AdRequestBase;
import com.tencent.tads.http.HttpRequestQueue;
import com.tencent.tads.http.LviewHttpRequest;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.manager.SplashAdManager;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.utility.TadParam;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LviewRequest extends AdRequestBase
{
  protected String TAG;
  protected int adType;
  protected String adLabel;
  protected final String requestId;
  protected ArrayList<Runnable> listeners;
  /**
   * Ids whose request times onFailed clears in the splash manager.
   */
  protected ArrayList<String> pendingIds;
  protected HashMap<String, TadOrder> orderMap;
  protected HashMap<String, Object> extras;
  /** The ad locations this request asks for besides its slots. */
  protected ArrayList<String> locs = new ArrayList<>();

  public LviewRequest(String requestId)
  {
    this.TAG = getClass().getSimpleName();
    this.pendingIds = new ArrayList<>();
    this.orderMap = new HashMap<>();
    this.adType = 0;
    this.adLabel = "广告";
    this.extras = new HashMap<>(4);
    this.requestId = requestId;
    SLog.v(this.TAG, "init Lview: " + this.adType);
  }

  @Override
  public void onReceived(String args)
  {
    SLog.d(this.TAG, "onReceived");
    super.onReceived(args);
  }

  /**
   * Base handling runs first, then every pending id's request time is cleared.
   */
  @Override
  public void onFailed()
  {
    SLog.w(this.TAG, "onFailed");
    super.onFailed();
    for (String id : this.pendingIds)
    {
      SplashAdManager.getInstance().clearRequestTime(id);
    }
  }

  public String getRequestId()
  {
    return this.requestId;
  }

  /**
   * An invalid URL or a null body only logs, so onFailed is not called and pending request times
   * stay recorded.
   */
  public void sendRequest()
  {
    String url = TadConfig.getInstance().getLviewUrl();
    if (!TadUtil.isHttpUrl(url))
    {
      SLog.d(this.TAG, "sendRequest return, url is not a http url.");
    }
    else
    {
      JSONObject json = buildRequestJson();
      if (json == null)
      {
        SLog.d(this.TAG, "sendRequest return, json == null.");
      }
      else
      {
        LviewHttpRequest request = new LviewHttpRequest(this.requestId);
        request.setUrl(url);
        request.setJson(json);
        request.setHandler(this);
        request.setAdType(this.adType);
        // Cookies are initialized only on API level 9 and above, before the request is queued.
        if (Build.VERSION.SDK_INT >= 9)
        {
          long time = System.currentTimeMillis();
          CookieManager2.getInstance().initCookie();
          SLog.d(this.TAG, "sendRequest, initCookie cost: " + (System.currentTimeMillis() - time));
        }
        HttpRequestQueue.getInstance().addRequest(request);
      }
    }
  }

  // returns null when there are no slots or the request body could not be built
  public JSONObject buildRequestJson()
  {
    // Any exception while filling fields discards the whole body and returns null, which makes
    // sendRequest skip sending.
    JSONObject result = null;
    JSONArray slots = buildSlotArray();
    if (slots != null)
    {
      JSONObject json = new JSONObject();
      try
      {
        json.put("adtype", this.adType);
        json.put("pf", AdCoreSystemUtil.getPf());
        JSONObject ext = new JSONObject();
        JSONObject mob = new JSONObject();
        mob.put("mobstr", TadUtil.getEncryptDataStr(this.requestId));
        ext.put("mob", mob);
        json.put("ext", ext);
        json.put("appversion", "190514");
        json.put("chid", TadParam.CHID_VALUE);
        json.put("block_spa", AdCoreStore.getInstance().getSpaFlag());
        json.put("slot", slots);
        String uin = AdCoreStore.getInstance().getUin();
        // The QQ openid stands in when uin is empty; when both are empty the field is omitted.
        if (TextUtils.isEmpty(uin))
          uin = AdCoreStore.getInstance().getQqOpenid();
        if (!TextUtils.isEmpty(uin))
          json.put("uin", uin);
        String wxuin = AdCoreStore.getInstance().getWxUin();
        if (!TextUtils.isEmpty(wxuin))
          json.put("wxuin", wxuin);
        String qqappid = AdCoreStore.getInstance().getQqAppid();
        if (!TextUtils.isEmpty(qqappid))
          json.put("qqappid", qqappid);
        result = json;
      }
      catch (Throwable e)
      {
      }
    }
    return result;
  }

  /**
   * Entries with an existing key replace the stored order.
   */
  public void addOrders(HashMap<String, TadOrder> map)
  {
    this.orderMap.putAll(map);
  }

  /**
   * Duplicates are ignored by equals, so each location appears once in insertion order.
   */
  public void addLoc(String loc)
  {
    if (!this.locs.contains(loc))
      this.locs.add(loc);
  }

  public void addExtras(HashMap<String, Object> map)
  {
    this.extras.putAll(map);
  }

  public abstract JSONArray buildSlotArray();
}

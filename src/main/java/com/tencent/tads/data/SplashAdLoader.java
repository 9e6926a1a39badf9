/*
 * Holds one splash ad attempt from request to display. schedule2 asks the manager for a real-time
 * ad and arms a timeout; setOrder then copies an order's fields, measures its image and settles
 * the play type (0 image, 1 video, 2 H5, -1 nothing playable), which isValidSplash checks.
 * getSplashBitmap decodes the image lazily under the object's lock, while waitForBitmap lets
 * another thread poll the volatile result. pingExposure and pingEmpty send exposure and fill
 * reports when the item is not yet marked exposed, and the play-round methods advance the
 * manager's rotation.
 */
package com.tencent.tads.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.sharpP.SharpPHelper;
import com.tencent.tads.cache.ImageManager;
import com.tencent.tads.manager.SplashAdManager;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;
import com.tencent.tads.utility.SplashPreferences;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class SplashAdLoader extends AdBase
{
  /**
   * Written by getSplashBitmap under the lock but read without it by waitForBitmap, so volatile
   * makes a finished decode visible to the polling thread.
   */
  private volatile Bitmap imageBitmap;
  private String desc;
  public boolean enabled;
  private int height;
  private String icon;
  public ImageBean imageBean;
  public boolean isFirstPlay;
  public TadEmptyItem emptyItem;
  private TadOrder order;
  private int openSchemeType;
  public boolean ready;
  public String splashId;
  private int splashMargin;
  /**
   * Kept so runTimeoutTask can run the timeout early; clearTimeoutTask only drops this reference
   * and does not cancel the scheduled run.
   */
  private Runnable timeoutTask;
  private int timelife;
  private String title;
  /**
   * Starts at -1; setOrder sets 0, 1 or 2, or demotes to -1 when an image has no measurable size.
   */
  public int type;
  private String url;
  private int h5TimeLife;
  private String videoVid;
  public String videoPath;
  public String h5Url;
  private int videoTimeLife;
  private int volume;
  private int width;

  /**
   * Defaults: image duration 5000 ms and margin 288, which setOrder replaces with order values
   * when they are positive.
   */
  public SplashAdLoader(String splashId)
  {
    this.timelife = 5000;
    this.type = -1;
    this.splashMargin = 288;
    this.enabled = true;
    this.splashId = splashId;
  }

  /**
   * The request is issued first; a non-null task is then scheduled to run once after delay
   * milliseconds, so a null task means a request with no timeout.
   */
  public void schedule2(Runnable task, long delay, String from)
  {
    SplashAdManager.getInstance().requestRealTimeSplashAd(this, from);
    if (task != null)
    {
      this.timeoutTask = task;
      PriorityExecutor.getInstance().getScheduledExecutor().schedule(task, delay, TimeUnit.MILLISECONDS);
    }
  }

  public void runTimeoutTask()
  {
    if (this.timeoutTask != null)
      this.timeoutTask.run();
  }

  /**
   * Resets type to -1 so isValidSplash fails, but leaves imageBean, the sizes and any decoded
   * bitmap in place.
   */
  public void invalidateOrder()
  {
    SLog.d("SplashAdLoader", "invalidateOrder");
    this.type = -1;
    this.order = null;
    this.emptyItem = null;
  }

  /**
   * A null order or an unknown type returns before any field is copied, so the previous order
   * stays.
   */
  public void setOrder(TadOrder order, int type)
  {
    SLog.d("SplashAdLoader", "setOrder, type: " + type);
    if (order == null)
      return;
    switch (type)
    {
    case 0:
      // Converts seconds to milliseconds, e.g. 3 becomes 3000; a non-positive value keeps the
      // earlier duration.
      if (order.timelife > 0)
        this.timelife = (1000 * order.timelife);
      this.type = type;
      break;
    case 1:
      // A non-positive result falls back to 5000 ms, e.g. 0 seconds gives 5000.
      this.videoTimeLife = (1000 * order.videoTimeLife);
      if (this.videoTimeLife <= 0)
        this.videoTimeLife = 5000;
      // Out-of-range volumes keep the previous value.
      if ((order.volume >= 0) && (order.volume <= 100))
        this.volume = order.volume;
      // falls back to an image splash when there is no video file
      if (!TextUtils.isEmpty(this.videoPath))
        this.type = type;
      else
        this.type = 0;
      break;
    case 2:
      this.h5TimeLife = (1000 * order.h5TimeLife);
      if (this.h5TimeLife <= 0)
        this.h5TimeLife = 5000;
      // falls back to an image splash when there is no H5 page
      if (!TextUtils.isEmpty(this.h5Url))
        this.type = type;
      else
        this.type = 0;
      break;
    default:
      return;
    }
    this.order = order;
    // Records the type actually played, which differs from the requested one after a fallback to
    // image.
    this.order.realPlayType = this.type;
    this.title = order.title;
    this.desc = order.abstractStr;
    this.url = order.url;
    this.openSchemeType = order.openSchemeType;
    this.videoVid = order.videoVid;
    this.icon = order.icon;
    if ((!TextUtils.isEmpty(this.icon)) && (this.icon.equals("跳过广告")))
      this.icon = "跳过";
    if (this.order.logoHeight > 0)
      this.splashMargin = this.order.logoHeight;
    // With no preset image, the one for the current share mode is tried first and the other mode
    // only if no size can be read.
    if (this.imageBean == null)
    {
      boolean shareMode = TadUtil.isInShareMode();
      this.imageBean = SplashAdManager.getInstance().getImgPath(this.order, shareMode);
      if (!calculateImageSize())
      {
        // retry with the image of the other share mode
        this.imageBean = SplashAdManager.getInstance().getImgPath(this.order, !shareMode);
        calculateImageSize();
      }
    }
    else
    {
      calculateImageSize();
    }
    SLog.d("SplashAdLoader", "setOrder, type: " + this.type + ", imageBean: " + this.imageBean);
    // Only image splashes need a size; e.g. a video order with no videoPath falls back to type 0
    // and then to -1 if its image measured 0x0.
    if ((this.type == 0) && ((this.height <= 0) || (this.width <= 0)))
      this.type = -1;
  }

  // fileType 2 is a plain image file, 1 is a SharpP file
  private boolean calculateImageSize()
  {
    // imageBean must be non-null here. When the type matches neither branch, or SharpP info is
    // null, width and height keep earlier values and those decide the result.
    if (this.imageBean.imageType == 2)
    {
      File file = new File(this.imageBean.filePath);
      BitmapFactory.Options bitmapOptions = ImageManager.getInstance().getBitmapOptions(file);
      this.height = bitmapOptions.outHeight;
      this.width = bitmapOptions.outWidth;
    }
    else if (this.imageBean.imageType == 1)
    {
      SharpPHelper.SharpPInfo sharpPInfo = SharpPHelper.decodeSharpPFeature(this.imageBean.filePath);
      if (sharpPInfo != null)
      {
        this.height = sharpPInfo.height;
        this.width = sharpPInfo.width;
      }
    }
    boolean hasSize = (this.width > 0) && (this.height > 0);
    SLog.d("SplashAdLoader", "caculateImageWidthAndHeight, height: " + this.height + ", width: " + this.width);
    return hasSize;
  }

  public int getHeight()
  {
    return this.height;
  }

  public int getWidth()
  {
    return this.width;
  }

  public String getUrl()
  {
    return this.url;
  }

  public String getIcon()
  {
    return this.icon;
  }

  public int getTimelife()
  {
    return this.timelife;
  }

  public TadOrder getOrder()
  {
    return this.order;
  }

  public int getSplashMargin()
  {
    return this.splashMargin;
  }

  public int getOpenSchemeType()
  {
    return this.openSchemeType;
  }

  public String getVideoVid()
  {
    return this.videoVid;
  }

  public String getVideoPath()
  {
    return this.videoPath;
  }

  public String getH5Url()
  {
    return this.h5Url;
  }

  public int getVideoTimeLife()
  {
    return this.videoTimeLife;
  }

  public int getH5TimeLife()
  {
    return this.h5TimeLife;
  }

  public int getVolume()
  {
    return this.volume;
  }

  public boolean isValidSplash()
  {
    boolean isValid = false;
    if (this.order == null)
    {
      SLog.d("SplashAdLoader", "isValidSplash = false, order == null.");
    }
    else
    {
      SLog.d("SplashAdLoader", "isValidSplash, type: " + this.type);
      if ((this.type == 0) || (this.type == 1) || (this.type == 2))
        isValid = true;
    }
    return isValid;
  }

  public boolean hasImageSize()
  {
    return (this.height > 0) && (this.width > 0);
  }

  /**
   * Reports the empty item both ways plus fill and custom pings, records the play time with the
   * empty flag, then always checks for a play-round advance.
   */
  @Override
  public void pingEmpty()
  {
    if ((this.emptyItem != null) && (!this.emptyItem.isExposured))
    {
      SLog.d("SplashAdLoader", "pingEmpty, ping empty.");
      SplashReporter.getInstance().pingExp(this.emptyItem, true);
      SplashReporter.getInstance().pingExp(this.emptyItem, false);
      SplashReporter.getInstance().fillPing(this.emptyItem);
      SplashReporter.getInstance().fillCustomPing(this.emptyItem);
      SplashHighSpeedFileUtils.setLastOrderPlayTime(true, System.currentTimeMillis());
    }
    nextPlayroundIfNoOrder();
  }

  public void clearTimeoutTask()
  {
    this.timeoutTask = null;
  }

  /**
   * Same reporting as pingEmpty but for the real order, without a custom ping, recording the play
   * time with the order flag.
   */
  public void pingExposure()
  {
    if ((this.order != null) && (!this.order.isExposured))
    {
      SLog.d("SplashAdLoader", "pingExposure, ping exposure.");
      SplashReporter.getInstance().pingExp(this.order, true);
      SplashReporter.getInstance().pingExp(this.order, false);
      SplashReporter.getInstance().fillPing(this.order);
      SplashHighSpeedFileUtils.setLastOrderPlayTime(false, System.currentTimeMillis());
    }
  }

  /**
   * Acts only without an order: the round advances unless this is the first play, and reports are
   * flushed in both cases.
   */
  public void nextPlayroundIfNoOrder()
  {
    SLog.d("SplashAdLoader", "gotoNextPlayroundForNoDisplay, order: " + this.order + ", isFirstPlay: " + this.isFirstPlay);
    if (this.order == null)
    {
      if (!this.isFirstPlay)
        SplashAdManager.getInstance().addPlayRound();
      SplashReporter.getInstance().reportNow();
    }
  }

  /**
   * With an order, a first-play splash stores today's date instead of advancing the round.
   */
  public void nextPlayround()
  {
    SLog.d("SplashAdLoader", "gotoNextPlayroundForNoDisplay, order: " + this.order);
    if (this.order != null)
    {
      if (!this.order.isFirstPlaySplash)
        SplashAdManager.getInstance().addPlayRound();
      else
        SplashPreferences.getInstance(TadUtil.CONTEXT).setFirstPlayDate(TadUtil.getTodayDate());
    }
  }

  @Override
  public String toString()
  {
    return this.channel + "@SPLASH:" + this.type + this.order;
  }

  /**
   * The lock stops two threads from decoding at once; a null decode leaves the field null, so the
   * next call retries. Timing is recorded only when a decode is attempted, and SharpP images are
   * decoded at screen size.
   */
  public synchronized Bitmap getSplashBitmap()
  {
    SLog.d("SplashAdLoader", "getSplashImageBitmap, imageBitmap: " + this.imageBitmap + ", imageBean: " + this.imageBean);
    if (this.imageBitmap == null)
    {
      CostAnalysis.preDecodeStartTime = System.currentTimeMillis();
      if ((this.imageBean != null) && (!TextUtils.isEmpty(this.imageBean.filePath)))
      {
        if (this.imageBean.imageType == 2)
          this.imageBitmap = ImageManager.getInstance().loadBitmap(this.imageBean.filePath);
        else if (this.imageBean.imageType == 1)
          this.imageBitmap = SharpPHelper.decodeSharpPtoBitmap(this.imageBean.filePath, AdCoreUtils.sWidth, AdCoreUtils.sHeight);
      }
      CostAnalysis.preDecodeEndTime = System.currentTimeMillis();
    }
    return this.imageBitmap;
  }

  // polls for the decoded bitmap once per millisecond, at most threshold times
  public Bitmap waitForBitmap(int threshold)
  {
    // Each pass sleeps at least 1 ms, so threshold 200 waits roughly 200 ms or more; zero or
    // negative returns null at once, and an interrupt restores the flag and returns null.
    for (int index = 0; index < threshold; index++)
    {
      if (this.imageBitmap != null)
        return this.imageBitmap;
      try
      {
        Thread.sleep(1L);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return null;
  }

  /**
   * The next getSplashBitmap call decodes the file again.
   */
  public void clearBitmap()
  {
    this.imageBitmap = null;
  }
}

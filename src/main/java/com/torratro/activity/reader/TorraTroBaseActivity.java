/*
 * Adds a shared data service and a second density value to the title-bar activity, both filled in
 * during onCreate.
 */
package com.torratro.activity.reader;

import android.os.Bundle;

import com.torratro.core.BarrageDataService;
import com.torratro.activity.QRTitleBarActivity;
import com.torratro.manager.AppManager;

public class TorraTroBaseActivity extends QRTitleBarActivity
{
  public BarrageDataService comicData;
  protected float density2;
  public boolean readerEnabled = true;

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Fetched after super.onCreate, so comicData is still null in anything the superclass runs
    // during creation.
    this.comicData = AppManager.getInstance().getService();
    this.density2 = getResources().getDisplayMetrics().density;
  }
}

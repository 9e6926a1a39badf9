/*
 * Handles an AdCorePage's messages; only code 1000 is acted on, and every other code is dropped.
 */
package com.tencent.adcore.view;

import android.os.Handler;
import android.os.Message;

import com.tencent.adcore.utility.SLog;

class PageMessageHandler extends Handler
{
	final AdCorePage page;

  PageMessageHandler(AdCorePage page)
  {
	  this.page = page;
  }

  public void handleMessage(Message msg)
  {
    if (msg == null)
      return;
    switch (msg.what)
    {
    default:
      return;
    case 1000: 
      if (page.mJsBridge != null)
        page.mJsBridge.clear();
      // While an error panel of type 2 is showing, no reload runs now; message 1003 is posted to
      // the page's handler after 2000 ms instead.
      if ((page.mLnrError != null) && (page.mLnrError.isShown()) && (page.mErrorType == 2))
      {
        page.mHandler.sendEmptyMessageDelayed(1003, 2000L);
      }
      else if (page.mWebViewWrapper != null)
        try
        {
          // Reload failures are caught and logged, not thrown out of handleMessage.
          page.mWebViewWrapper.reload();
        }
        catch (Throwable e)
        {
          SLog.e("AdCorePage", e.getMessage());
        }
    }
  }
}

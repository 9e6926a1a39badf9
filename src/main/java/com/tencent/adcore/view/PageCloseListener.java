/*
 * Close-button handler: a page running in its own activity finishes that activity, but only if its
 * context is an Activity. Otherwise the landing view is closed in place. The click is recorded
 * either way.
 */
package com.tencent.adcore.view;

import android.app.Activity;
import android.view.View;

import com.qq.reader.statistics.StatProxy;

class PageCloseListener
  implements View.OnClickListener
{
  final AdCorePage page;

  PageCloseListener(AdCorePage page)
  {
	  this.page = page;
  }

  public void onClick(View v)
  {
    if (page.isIndependentActivity)
    {
      if ((page.mContext instanceof Activity))
        ((Activity)page.mContext).finish();
    }
    else
      page.closeLandingView();
    StatProxy.onClick(v);
  }
}

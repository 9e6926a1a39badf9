/*
 * Touch listener that returns true for every event, so the view it is set on consumes all touches.
 */
package com.tencent.adcore.view;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener
  implements View.OnTouchListener
{
  final AdCorePage page;

  PageTouchListener(AdCorePage page)
  {
	  this.page = page;
  }

  public boolean onTouch(View v, MotionEvent event)
  {
	return true;
  }
}

/*
 * Arms PullDownLayout for a pull by setting its state to 1 when the web view is at scroll top and
 * overscrolls downward by more than 5 px (deltaY below -5); it never resets the state itself.
 */
package com.tencent.adcore.view;

import com.tencent.adcore.webview.AdWebViewWrapper;

class PullOverScrollListener
  implements AdWebViewWrapper.OverScrollHandler
{
  final PullDownLayout pullLayout;

  PullOverScrollListener(PullDownLayout layout)
  {
    this.pullLayout = layout;
  }

  public void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
  {
    if ((scrollY == 0) && (deltaY < -5))
      this.pullLayout.state = 1;
  }
}

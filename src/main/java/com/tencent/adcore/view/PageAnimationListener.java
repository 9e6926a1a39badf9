/*
 * Animation callback bound to an AdCorePage that calls its removeSelf when the animation ends;
 * start and repeat events are ignored.
 */
package com.tencent.adcore.view;

import android.view.animation.Animation;

class PageAnimationListener
  implements Animation.AnimationListener
{
  PageAnimationListener(AdCorePage page) {
	  this.page = page;
  }
  final AdCorePage page;

  public void onAnimationEnd(Animation animation)
  {
    this.page.removeSelf();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}

/*
 * Spring-back animation for PullDownLayout. Each frame shrinks the layout's pullOffset and
 * requests a layout. The last frame resets the drag state and clears the animating flag, so
 * touches are handled again.
 */
package com.tencent.adcore.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PullAnimation extends Animation
{
  PullAnimation(PullDownLayout layout) {
	  this.pullLayout = layout;
  }

  final PullDownLayout pullLayout;

  protected void applyTransformation(float interpolatedTime, Transformation t)
  {
    if (this.pullLayout.pullOffset > 0.0F)
    {
      int index = (int)(this.pullLayout.pullOffset / 300.0F);
      if (PullDownLayout.releaseFactors != null)
      {
        if (index >= PullDownLayout.releaseFactors.length)
          index = PullDownLayout.releaseFactors.length - 1;
        // The cut uses the current offset, so it compounds across frames. For example, an offset
        // of 315 gives index 1 and factor 0.5, and at time 0.4 the offset drops by 63 to 252.
        this.pullLayout.pullOffset -= 
          PullDownLayout.releaseFactors[index] * 
          (this.pullLayout.pullOffset * interpolatedTime);
      }
    }
    if (interpolatedTime == 1.0F)
    {
      this.pullLayout.pullOffset = (this.pullLayout.dragDistance = 0.0F);
      this.pullLayout.animating = false;
    }
    this.pullLayout.requestLayout();
  }
}

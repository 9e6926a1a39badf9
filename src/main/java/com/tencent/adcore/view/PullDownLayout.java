/*
 * Pull-to-stretch container that holds a header text view and the attached web view, and pushes
 * the web view down by pullOffset as the user drags past the top of the page.
 * PullOverScrollListener sets state to 1 when the web view overscrolls at its top, which lets
 * onInterceptTouchEvent take the move events. onTouchEvent turns the drag distance into a damped
 * offset, and on release a PullAnimation shrinks it back. onLayout places the header above the web
 * view using the same offset.
 */
package com.tencent.adcore.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.webview.AdWebViewWrapper;

public class PullDownLayout extends HookRelativeLayout
{
  /**
   * Damping for each 300 px band of drag; the last entry applies to all drag beyond the table.
   */
  private static float[] dragFactors = { 0.8F, 0.5F, 0.3F, 0.2F };
  /**
   * For each band of pullOffset, the share that PullAnimation removes on each spring-back frame.
   */
  static float[] releaseFactors = { 0.3F, 0.5F, 0.7F, 0.9F };
  boolean animating = false;
  private float lastTouchY;
  private RelativeLayout headerLayout;
  private TextView headerText;
  private AdWebViewWrapper mWebViewWrapper;
  /**
   * Set to 0 after ACTION_DOWN, to 1 once the web view overscrolls at its top, and to 2 after
   * ACTION_UP or ACTION_CANCEL.
   */
  int state = 0;

  float pullOffset = 0.0F;

  float dragDistance = 0.0F;

  public PullDownLayout(Context context)
  {
    super(context);
    this.headerLayout = new HookRelativeLayout(context);
    this.headerText = new TextView(context);
    this.headerText.setTextColor(-16777216);
    RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(-2, -2);
    lparams.topMargin = (int)(10.0F * AdCoreUtils.sDensity);
    lparams.addRule(10);
    lparams.addRule(14);
    this.headerLayout.addView(this.headerText, lparams);
    addView(this.headerLayout, new RelativeLayout.LayoutParams(-1, -1));
  }

  public void attachWebView(AdWebViewWrapper wrapper, ViewGroup.LayoutParams params)
  {
    if (wrapper == null)
      return;
    this.mWebViewWrapper = wrapper;
    if (wrapper == null)
      return;
    if (this.mWebViewWrapper.getWebview() != null)
      addView(this.mWebViewWrapper.getWebview(), params);
    this.mWebViewWrapper.setOverScrollHandler(new PullOverScrollListener(this));
  }

  public void setHeaderText(String text)
  {
    if (this.headerText != null)
      this.headerText.setText(text);
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean intercept = false;
    switch (event.getAction())
    {
    // Action codes are MotionEvent's: 0 is down, 2 is move, 1 is up and 3 is cancel.
    case 0:
      this.state = 0;
      this.lastTouchY = event.getY();
      break;
    case 2:
      if (this.state == 1)
        intercept = true;
      break;
    case 1:
    case 3:
      this.state = 2;
    }
    return intercept;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if (!this.animating)
      switch (event.getActionMasked())
      {
      case 2:
        this.dragDistance += event.getY() - this.lastTouchY;
        if (this.dragDistance < 0.0F)
        {
          this.dragDistance = (this.pullOffset = 0.0F);
        }
        // each further 300px of drag moves the header less, per dragFactors
        int index = (int)(this.dragDistance / 300.0F);
        if (dragFactors != null)
        {
          if (index >= dragFactors.length)
            index = dragFactors.length - 1;
          this.pullOffset = 0.0F;
          for (int i = 0; i < index; i++)
            this.pullOffset += dragFactors[i] * 300.0F;
          // For example, a dragDistance of 450 gives index 1 and an offset of 0.8*300 + 0.5*150 =
          // 315.
          this.pullOffset += dragFactors[index] * 
            (this.dragDistance - index * 300);
        }
        if (this.pullOffset > AdCoreUtils.sHeight)
          this.pullOffset = AdCoreUtils.sHeight;
        this.lastTouchY = event.getY();
        if (this.pullOffset > 0.0F)
        {
          // Once the content is being pulled, the event is turned into a cancel before it reaches
          // the superclass.
          event.setAction(3);
          requestLayout();
        }
        break;
      case 1:
      case 3:
        // animating blocks drag handling until the final frame of PullAnimation clears it.
        this.animating = true;
        PullAnimation animation = new PullAnimation(this);
        // Duration scales with how far the header is open, up to 1800 ms for a full screen height,
        // with a 400 ms minimum. For example, an offset of 315 on a 1920 px screen gives about 295
        // ms, which is raised to 400.
        int duration = (int)(this.pullOffset / AdCoreUtils.sHeight * 
          1800.0F);
        if (duration < 400)
          duration = 400;
        animation.setDuration(duration);
        startAnimation(animation);
      }
    return super.onTouchEvent(event);
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    if (this.headerLayout != null)
      this.headerLayout.layout(0, 0, this.headerLayout.getMeasuredWidth(), 
        (int)this.pullOffset);
    if (this.mWebViewWrapper != null)
    {
      View view = this.mWebViewWrapper.getWebview();
      if (view != null)
        view.layout(
          0, 
          (int)this.pullOffset, 
          view.getMeasuredWidth(), 
          (int)this.pullOffset + view.getMeasuredHeight());
    }
  }
}

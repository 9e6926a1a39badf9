/*
 * When customTitleEnabled is true, wraps the layout an activity sets in a vertical stack with a
 * shared title bar on top, then finds that bar's back button, title and right-side views. Either
 * setContentView overload builds the stack, records screen density and calls initTitleBar, which
 * binds the views into fields. setTitle, setLeftText and the back key then act on those bound
 * fields, and subclasses can override goBack and the bind methods.
 */
package com.torratro.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.comic.res.R2;

import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookFragmentActivity;
import com.torratro.helper.ActivityHelper;

public class QRTitleBarActivity extends HookFragmentActivity
{
  protected float density;
  private View customTitleBar = null;
  protected TextView extraLeftView;
  protected TextView leftButton;
  /**
   * Read only inside setContentView, so a subclass must set it before calling setContentView for
   * it to change the layout.
   */
  public boolean customTitleEnabled = true;
  protected ImageView rightImageView;
  protected TextView rightTextView;
  protected ViewGroup titleBarLayout;
  protected TextView titleView;
  /**
   * Serves as the left button's click handler: it finishes through goBack, then reports the click
   * to the statistics proxy.
   */
  protected View.OnClickListener backClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      QRTitleBarActivity.this.goBack();
      StatProxy.onClick(paramAnonymousView);
    }
  };

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // Runs before the framework onCreate, so whatever prepare sets on this activity is in place
    // before the superclass starts.
    ActivityHelper.prepare(this);
    super.onCreate(paramBundle);
  }

  @Override
  @TargetApi(14)
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    if (!this.customTitleEnabled)
    {
      super.setContentView(paramInt);
      // 7: Window.FEATURE_CUSTOM_TITLE
      getWindow().setFeatureInt(7, R2.Layout2.custom_commen_title);
    }
    else
    {
      // Stack the custom title bar above the inflated content
      LinearLayout localLinearLayout = new LinearLayout(this);
      localLinearLayout.setOrientation(1);
      LayoutInflater localLayoutInflater = LayoutInflater.from(this);
      // Inflated against the wrapper without attaching, so its layout params suit the
      // LinearLayout; added first, it sits at the top.
      this.customTitleBar = localLayoutInflater.inflate(R2.Layout2.custom_commen_title, localLinearLayout, false);
      // Inflated with no parent, so layout params on the content root are dropped and the
      // wrapper's defaults apply.
      View localView = localLayoutInflater.inflate(paramInt, null);
      localLinearLayout.addView(this.customTitleBar);
      localLinearLayout.addView(localView);
      super.setContentView(localLinearLayout);
    }
    // customTitleBar is only non-null once this class has inflated it; 0 is VISIBLE.
    if (this.customTitleBar != null)
      this.customTitleBar.setVisibility(0);
    // Recomputed on each setContentView; code reading density before the first call sees 0.
    this.density = getResources().getDisplayMetrics().density;
    initTitleBar(getIntent());
  }

  @Override
  @TargetApi(14)
  public void setContentView(View paramView)
  {
    this.density = getResources().getDisplayMetrics().density;
    if (!this.customTitleEnabled)
    {
      super.setContentView(paramView);
      getWindow().setFeatureInt(7, R2.Layout2.custom_commen_title);
    }
    else
    {
      LinearLayout localLinearLayout = new LinearLayout(this);
      localLinearLayout.setOrientation(1);
      this.customTitleBar = LayoutInflater.from(this).inflate(R2.Layout2.custom_commen_title, localLinearLayout, false);
      localLinearLayout.addView(this.customTitleBar);
      localLinearLayout.addView(paramView);
      super.setContentView(localLinearLayout);
    }
    if (this.customTitleBar != null)
      this.customTitleBar.setVisibility(0);
    initTitleBar(getIntent());
  }

  /**
   * Sets the header shadow as the content frame's foreground on every call, even when the views
   * are already bound.
   */
  protected void initTitleBar(Intent paramIntent)
  {
    ((FrameLayout)findViewById(android.R.id.content)).setForeground(getResources().getDrawable(R2.Drawable2.skin_header_bar_shadow));
    // leftButton doubles as a bound-once flag: later setContentView calls skip rebinding, but a
    // layout with no left button is rebound each time.
    if (this.leftButton == null)
    {
      this.titleBarLayout = ((ViewGroup)findViewById(R2.Id.rlCommenTitle));
      resetLayerType(this.titleBarLayout);
      bindLeftButton();
      bindTitleName();
      bindRightButtons();
      setLeftText(paramIntent);
    }
  }

  @Override
  public void setTitle(CharSequence paramCharSequence)
  {
    // Before the title bar is bound, titleView is null and the title is dropped entirely,
    // including the activity's own title.
    if ((this.titleView != null) && ((this.titleView instanceof TextView)))
    {
      this.titleView.setText(paramCharSequence);
      super.setTitle(paramCharSequence);
    }
  }

  @Override
  public void setTitle(int paramInt)
  {
    setTitle(getString(paramInt));
  }

  protected View bindLeftButton()
  {
    this.leftButton = ((TextView)findViewById(R2.Id.ivTitleBtnLeft));
    if ((this.leftButton != null) && ((this.leftButton instanceof TextView)))
    {
      this.leftButton.setOnClickListener(this.backClickListener);
      resetLayerType(this.leftButton);
    }
    return this.leftButton;
  }

  public void setLeftText(Intent paramIntent)
  {
    // Does nothing unless the intent carries extras; extras lacking leftViewText show the
    // button_back string instead.
    if ((this.leftButton != null) && ((this.leftButton instanceof TextView)) && (paramIntent != null) && (paramIntent.getExtras() != null))
    {
      if (this.extraLeftView != null)
        this.extraLeftView.setVisibility(8);
      TextView localTextView = this.leftButton;
      String str = paramIntent.getExtras().getString("leftViewText");
      if (str == null)
        str = getString(R2.String.button_back);
      localTextView.setText(str);
      localTextView.setVisibility(0);
    }
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // 4 is KEYCODE_BACK; the activity finishes through goBack, and the event still goes on to the
    // default handling.
    if (paramInt == 4)
      goBack();
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  protected boolean goBack()
  {
    finish();
    return false;
  }

  protected View bindTitleName()
  {
    this.titleView = ((TextView)findViewById(R2.Id.ivTitleName));
    return this.titleView;
  }

  protected View bindRightButtons()
  {
    this.rightTextView = ((TextView)findViewById(R2.Id.ivTitleBtnRightText));
    this.rightImageView = ((ImageView)findViewById(R2.Id.ivTitleBtnRightImage));
    // The image view is reset only when the text view exists; resetLayerType itself tolerates a
    // null view.
    if (this.rightTextView != null)
    {
      resetLayerType(this.rightTextView);
      resetLayerType(this.rightImageView);
    }
    return this.rightTextView;
  }

  @TargetApi(11)
  public static void resetLayerType(View paramView)
  {
    // setLayerType exists from API 11, hence SDK_INT > 10; 0 is LAYER_TYPE_NONE, which drops any
    // hardware or software layer.
    if ((paramView != null) && (Build.VERSION.SDK_INT > 10))
      paramView.setLayerType(0, null);
  }
}

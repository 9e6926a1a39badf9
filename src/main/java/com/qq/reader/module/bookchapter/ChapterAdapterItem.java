/*
 * Row view for one chapter in a table of contents: bindViews looks up the title, choice and lock
 * child views once, and the setters then change the title's color and left indent and the lock
 * icon's visibility. bindViews must run after the layout's children exist and before any setter,
 * since every setter uses the fields it fills.
 */
package com.qq.reader.module.bookchapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

/**
 * Class ChapterAdapterItem Description: 目录适配器子项
 */
public class ChapterAdapterItem extends HookRelativeLayout {
  TextView titleView;
  TextView chooseView = null;
  ImageView lockView = null;

  public ChapterAdapterItem(Context context) {
    super(context);
  }

  public ChapterAdapterItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void bindViews() {
    titleView = (TextView) findViewById(R.id.tv);
    chooseView = (TextView) this.findViewById(R.id.imageView_choice);
    // The choice view is hidden on every bind and nothing here shows it again.
    chooseView.setVisibility(View.GONE);
    lockView = (ImageView) findViewById(R.id.lock);
  }

  public void setText(String text) {
    if (text != null) {
      titleView.setText(text);
    }
  }

  /**
   * Only sets a color when true and never restores one, so whichever of this and setIsDownloaded
   * runs later decides the title color.
   */
  public void setCurChapter(boolean isCurChapter) {
    if (isCurChapter) {
      titleView.setTextColor(getResources().getColor(R.color.text_color_c206));
    }
  }

  /**
   * Only ever hides the lock, so setIsFree(false) leaves it as it was, while setPurchased sets it
   * either way.
   */
  public void setIsFree(boolean bFree) {
    if (bFree) {
      lockView.setVisibility(View.GONE);
    }
  }

  public void setPurchased(boolean bPurchased) {
    if (bPurchased) {
      lockView.setVisibility(View.GONE);
    } else {
      lockView.setVisibility(View.VISIBLE);
    }
  }

  public void setIsDownloaded(boolean downloaded) {
    if (downloaded) {
      titleView.setTextColor(getResources().getColor(R.color.text_color_c102));
    } else {
      titleView.setTextColor(getResources().getColor(R.color.text_color_c103));
    }
  }

  /**
   * Indents the title by outline level and keeps its other paddings: 0 for levels up to 1, 16dp
   * for level 2, and 32dp for level 3 and above, so level 5 also gets 32dp.
   */
  public void setMarkLevel(int level) {
    if (level < 1) {
      titleView.setPadding(0, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
    } else {
      switch (level) {
      case 1:
        titleView.setPadding(0, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        break;
      case 2:
        titleView.setPadding(DisplayUtils.dip2px(16f), titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        break;
      case 3:
        titleView.setPadding(DisplayUtils.dip2px(32f), titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        break;
      default:
        titleView.setPadding(DisplayUtils.dip2px(32f), titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        break;
      }
    }
  }
}

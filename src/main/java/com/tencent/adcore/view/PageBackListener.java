/*
 * Back-button handler for an AdCorePage: it first dismisses a visible error panel, and otherwise
 * steps the WebView back in its history.
 */
package com.tencent.adcore.view;

import android.view.View;

import com.qq.reader.statistics.StatProxy;

class PageBackListener
  implements View.OnClickListener
{
	final AdCorePage page;

  PageBackListener(AdCorePage page)
  {
	  this.page = page;
  }

  public void onClick(View v)
  {
    if ((page.mWebViewWrapper == null) || (page.mWebViewWrapper.getWebview() == null))
    {
      StatProxy.onClick(v);
      return;
    }
    // Closing the error panel restores the web view and the title saved before the error. It also
    // hides the previous button when there is no history to go back to.
    if ((page.mLnrError != null) && (page.mLnrError.isShown()))
    {
      page.mLnrError.setVisibility(View.GONE);
      if (!page.mWebViewWrapper.canGoBack())
        page.mImgBtnPrevious.setVisibility(View.GONE);
      page.titleView.setText(page.mLastTitle);
      page.mWebViewWrapper.getWebview().setVisibility(View.VISIBLE);
    }
    else
    {
      page.mWebViewWrapper.goBack();
    }
    StatProxy.onClick(v);
  }
}

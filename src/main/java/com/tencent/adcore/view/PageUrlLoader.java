/*
 * Runnable that loads a fixed URL into the page's web view, checking for a null wrapper only at
 * the moment it runs.
 */
package com.tencent.adcore.view;

class PageUrlLoader
  implements Runnable
{
	PageUrlLoader(AdCorePage page, String url) {
		this.page = page;
		this.url = url;
	}
	final String url;
	final AdCorePage page;

  public void run()
  {
    if (this.page.mWebViewWrapper != null)
      this.page.mWebViewWrapper.loadUrl(this.url);
  }
}

/*
 * Configures an AdWebViewWrapper and builds WebView and chrome clients for ad pages by loading
 * client classes by name through reflection. setupWebView turns on JavaScript, DOM storage and
 * databases, then wires the JS bridge and a chrome client. Each create method returns a plain
 * Object. It returns null when an argument is null or when the class cannot be found or built, so
 * callers must check for null before passing the result on.
 */
package com.tencent.adcore.view;

import android.os.Build;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.webview.AdWebViewWrapper;

public class AdCoreWebViewHelper
{
  public static void setupWebView(AdWebViewWrapper webViewWrapper, AdCoreJsBridge bridge, Object chromeClient)
  {
    if (webViewWrapper == null)
      return;
    boolean isX5 = webViewWrapper.isX5();
    // A failure here is only logged, so the remaining settings are still applied.
    try
    {
      webViewWrapper.setJavaScriptEnabled(true);
    }
    catch (Exception e)
    {
      SLog.e("AdCoreWebViewHelper", e.getMessage());
    }
    webViewWrapper.setDomStorageEnabled(true);
    webViewWrapper.setDatabaseEnabled(true);
    // Below API level 19 the database path is set by hand to the app's databases folder; this is
    // skipped when no application context has been stored.
    if ((Build.VERSION.SDK_INT < 19) && (AdCoreUtils.CONTEXT != null))
      webViewWrapper.setDatabasePath(
        "/data/data/" + AdCoreUtils.CONTEXT.getPackageName() + 
        "/databases/");
    // A chrome client supplied by the caller always wins; the bridge-based client below is
    // installed only when none was given.
    if (chromeClient != null)
    	webViewWrapper.setWebChromeClient(chromeClient);
    if (bridge != null)
    {
      // The bridge is bound to the wrapper even when a custom chrome client was supplied.
      bridge.setWebView(webViewWrapper);
      // X5 wrappers get the appwebview JS chrome client, and other wrappers get the adapter one;
      // either may be null if reflection fails, and it is passed on as is.
      if (chromeClient == null)
    	  webViewWrapper.setWebChromeClient(isX5 ? createAppJsWebChromeClient(bridge) : createJsWebChromeClient(bridge));
    }
  }

  public static Object createWebViewClient(AdCoreJsBridge bridge, AdCorePage page)
  {
	Object webViewClient = null;
    if ((bridge == null) || (page == null))
      return webViewClient;
    try
    {
    	// Reflection keeps this class free of compile-time references to the client
    	// implementations. Any Throwable, including a missing class or constructor, leaves the
    	// result null.
    	webViewClient = Class.forName("com.tencent.adwebview.adapter.client.AdCorePageWebViewClient").getConstructor(new Class[] { AdCoreJsBridge.class, AdCorePage.class }).newInstance(new Object[] { bridge, page });
	}
    catch (Throwable error) {
      SLog.e("AdCoreWebViewHelper", "createAdCorePageWebViewClient error.", error);
    }
    return webViewClient;
  }

  public static Object createWebChromeClient(AdCoreJsBridge bridge, AdCorePage page)
  {
    Object webChromeClient = null;
    if ((bridge == null) || (page == null))
      return webChromeClient;
    try
    {
    	webChromeClient = Class.forName("com.tencent.adwebview.adapter.client.AdCorePageWebChromeClient").getConstructor(new Class[] { AdCoreJsBridge.class, AdCorePage.class }).newInstance(new Object[] { bridge, page });
	}
    catch (Throwable error) {
      SLog.e("AdCoreWebViewHelper", "createAdCorePageWebChromeClient error.", error);
    }
    return webChromeClient;
  }

  /**
   * Follows the same pattern as createWebViewClient but builds the client from the appwebview
   * package.
   */
  public static Object createAppWebViewClient(AdCoreJsBridge bridge, AdCorePage page)
  {
    Object appWebViewClient = null;
    if ((bridge == null) || (page == null))
      return appWebViewClient;
    try
    {
    	appWebViewClient = Class.forName("com.tencent.adwebview.appwebview.AppAdPageWebViewClient").getConstructor(new Class[] { AdCoreJsBridge.class, AdCorePage.class }).newInstance(new Object[] { bridge, page });
	}
    catch (Throwable error) {
      SLog.e("AdCoreWebViewHelper", "createAppPageWebViewClient error.", error);
    }
    return appWebViewClient;
  }

  public static Object createAppWebChromeClient(AdCoreJsBridge bridge, AdCorePage page)
  {
    Object webChromeClient = null;
    if ((bridge == null) || (page == null))
      return webChromeClient;
    try
    {
	    webChromeClient =
	    Class.forName("com.tencent.adwebview.appwebview.AppAdPageWebChromeClient").getConstructor(new Class[] { AdCoreJsBridge.class, AdCorePage.class }).newInstance(new Object[] { bridge, page });
	}
    catch (Throwable error) {
      SLog.e("AdCoreWebViewHelper", "createAdCorePageWebChromeClient error.", error);
    }
    return webChromeClient;
  }

  /**
   * Builds a chrome client from the bridge alone; setupWebView uses it for wrappers that are not
   * X5.
   */
  public static Object createJsWebChromeClient(AdCoreJsBridge bridge)
  {
	Object webChromeClient = null;
    if (bridge == null)
      return webChromeClient;
    try
    {
    	webChromeClient =  Class.forName("com.tencent.adwebview.adapter.client.AdCoreJsWebChromeClient").getConstructor(new Class[] { AdCoreJsBridge.class }).newInstance(new Object[] { bridge });
	}
    catch (Throwable error) {
      SLog.e("AdCoreWebViewHelper", "createAdCoreJsWebChromeClient error.", error);
    }
    return webChromeClient;
  }

  /**
   * X5 counterpart of createJsWebChromeClient, chosen by setupWebView when the wrapper reports
   * isX5.
   */
  public static Object createAppJsWebChromeClient(AdCoreJsBridge bridge)
  {
    Object webChromeClient = null;
    if (bridge == null)
      return webChromeClient;
    try
    {
    	webChromeClient = Class.forName("com.tencent.adwebview.appwebview.AppJsWebChromeClient").getConstructor(new Class[] { AdCoreJsBridge.class }).newInstance(new Object[] { bridge });
	}
    catch (Throwable e) {
      SLog.e("AdCoreWebViewHelper", "createAdCoreJsWebChromeClient error.", e);
    }
    return webChromeClient;
  }
}

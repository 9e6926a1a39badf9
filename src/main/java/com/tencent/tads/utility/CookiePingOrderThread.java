/*
 * Pings the URL with the encrypted data string appended, then reports the outcome as a toast on
 * the UI thread. A response code from 1 to 399 counts as success, while a malformed URL or an I/O
 * error counts as failure. Redirect handling is left at the connection default here.
 */
package com.tencent.tads.utility;

import android.os.Build;

import com.tencent.adcore.service.CookieManager2;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.manager.SplashAdManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

final class CookiePingOrderThread extends Thread {
   final String url;

   CookiePingOrderThread(String url) {
      this.url = url;
   }

   @Override
   public void run() {
      SLog.d("TadUtil", "cookiePing run");
      String encryptDataStr = TadUtil.getEncryptDataStr();

      try {
         // Spaces become %20 rather than plus signs. If encoding throws, the raw string is used.
         encryptDataStr = URLEncoder.encode(encryptDataStr, "UTF-8").replace("+", "%20");
      } catch (Throwable ignored) {
         // keep the unencoded data
      }

      HttpURLConnection connection = null;
      boolean success = false;
      try {
         URL pingUrl = new URL(this.url + "&data=" + encryptDataStr);
         SLog.d("TadUtil", "url: " + pingUrl);
         connection = (HttpURLConnection) pingUrl.openConnection();
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         connection.connect();
         int responseCode = connection.getResponseCode();
         SLog.d("TadUtil", "cookiePing response:" + responseCode);
         if (responseCode > 0 && responseCode < 400) {
            success = true;
         }
      } catch (MalformedURLException e) {
         success = false;
      } catch (IOException e) {
         success = false;
      } finally {
         if (connection != null) {
            connection.disconnect();
         }
      }

      String message;
      if (success) {
         // The cache clear and the cookie sync happen only on success; a failed ping leaves both
         // untouched.
         SplashAdManager.getInstance().clearCache();
         if (Build.VERSION.SDK_INT >= 9) {
            CookieManager2.getInstance().syncCookies();
         }

         message = "截单成功，请到指定页面刷新后查看广告";
      } else {
         message = "截单失败，请重新截单或联系漂亮的技术MM";
      }

      // Toasts must be shown on the UI thread, so the message is posted there with no delay
      // instead of being shown from this worker thread.
      AdCoreUtils.runOnUiThread(new ShowToastRunnable(this, message), 0L);
   }
}

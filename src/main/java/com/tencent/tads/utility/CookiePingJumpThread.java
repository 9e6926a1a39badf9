/*
 * Pings the given URL with the user data appended as a URL-encoded data query parameter, and
 * counts any response code from 1 to 399 as success. Only on success, and only with a non-null
 * context, it syncs cookies and points the supplied intent at a deep link built from the video
 * URI's vid query parameter, falling back to its cid parameter, then starts that activity. If the
 * ping fails or neither parameter is present, nothing is launched.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.adcore.service.CookieManager2;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

final class CookiePingJumpThread extends Thread {
   final Intent jumpIntent;
   final Context appContext;
   final Uri videoUri;
   final String url;

   CookiePingJumpThread(String url, Context appContext, Uri videoUri, Intent jumpIntent) {
      this.url = url;
      this.appContext = appContext;
      this.videoUri = videoUri;
      this.jumpIntent = jumpIntent;
   }

   @Override
   public void run() {
      SLog.d("TadUtil", "cookiePing run");
      String userData = AdCoreUtils.getUserData(null);

      try {
         // URLEncoder turns spaces into plus signs, so each one is rewritten as %20; for example
         // "a b" becomes "a%20b". If encoding throws, the raw string is appended unchanged.
         userData = URLEncoder.encode(userData, "UTF-8").replace("+", "%20");
      } catch (Throwable ignored) {
         // keep the unencoded data
      }

      HttpURLConnection connection = null;
      boolean success;
      try {
         // The data is joined with an ampersand, not a question mark, so url must already carry a
         // query part.
         URL pingUrl = new URL(this.url + "&data=" + userData);
         SLog.d("TadUtil", "url: " + pingUrl);
         connection = (HttpURLConnection) pingUrl.openConnection();
         connection.setInstanceFollowRedirects(true);
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         connection.connect();
         int responseCode = connection.getResponseCode();
         SLog.d("TadUtil", "cookiePing response:" + responseCode);
         // getResponseCode returns -1 when the reply is not valid HTTP, and the lower bound
         // rejects it; 4xx and 5xx codes also count as failure.
         success = responseCode > 0 && responseCode < 400;
      } catch (MalformedURLException e) {
         e.printStackTrace();
         success = false;
      } catch (IOException e) {
         e.printStackTrace();
         success = false;
      } finally {
         // Runs on every path, including exceptions, so the connection is released whether or not
         // the ping succeeded.
         if (connection != null) {
            connection.disconnect();
         }
      }

      if (success && this.appContext != null) {
         SLog.d("TadUtil", "cookiePing run finish!");
         // The cookie sync is skipped on API levels below 9, but the jump below still happens
         // there.
         if (Build.VERSION.SDK_INT >= 9) {
            CookieManager2.getInstance().syncCookies();
         }

         // jump to the video if a vid is given, otherwise to the cover
         String videoId = this.videoUri.getQueryParameter("vid");
         SLog.d("TadUtil", "jump: " + this.videoUri + "--" + videoId);
         // vid takes precedence. A URI with both vid and cid jumps with action 5 and the video id.
         // Only a URI without vid uses cid, with action 1 and notice=1.
         if (!TextUtils.isEmpty(videoId)) {
            this.jumpIntent.setData(Uri.parse("tenvideo2://?action=5&video_id=" + videoId));
            this.appContext.startActivity(this.jumpIntent);
         } else {
            String coverId = this.videoUri.getQueryParameter("cid");
            if (!TextUtils.isEmpty(coverId)) {
               this.jumpIntent.setData(Uri.parse("tenvideo2://?action=1&cover_id=" + coverId + "&notice=1"));
               this.appContext.startActivity(this.jumpIntent);
            }
         }
      }
   }
}

/*
 * A background thread that sends one GET ping report: the given url, with the percent-encoded user
 * data from AdCoreUtils appended as a data parameter. On a non-error response it notifies
 * CookieManager2 of the success.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.os.Build;

import com.tencent.adcore.service.CookieManager2;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Ping上报线程
 *
 */
final class SplashPingThread extends Thread {
	
	final String url;
	final Context context;
	
	SplashPingThread(String url, Context context) {
		this.url = url;
		this.context = context;
	}
    
    @Override
    public void run() {
    	
        boolean success = false;
        SLog.d("TadUtil", "splashPing run");
    	// URLEncoder produces form encoding, so each '+' for a space is replaced with %20; if
    	// encoding throws, the raw user data is appended unchanged.
    	String result = AdCoreUtils.getUserData(null);
    	try {
            result = URLEncoder.encode(result, "UTF-8").replace("+", "%20");
    	} catch (Throwable ex1) {
    		SLog.e("TadUtil", "splashPing data error.", ex1);
    	}
    	
        HttpURLConnection conn = null;
        try {
        	// The data parameter is joined with '&', so the url must already contain a query
        	// string.
        	URL urlObject = new URL(url + "&data=" + result);
        	SLog.d("TadUtil", "splashPing, url: " + urlObject);
        	conn = (HttpURLConnection) urlObject.openConnection();
        	conn.setInstanceFollowRedirects(true);
        	conn.setConnectTimeout(10000);
        	conn.setReadTimeout(10000);
            conn.connect();
            int response = conn.getResponseCode();
        	SLog.d("TadUtil", "splashPing response:" + response);
        	// Any status from 1 to 399 counts as success; getResponseCode returns -1 for a reply
        	// that is not valid HTTP, which counts as failure.
        	if (response > 0 && response < 400) {
        		success = true;
        	}
        } catch (Exception ex) {
        	SLog.e("TadUtil", "splashPing error.", ex);
        } finally {
        	if (conn != null) 
        		conn.disconnect();
        }
        // The cookie manager is only told of success when a context was supplied and the API level
        // is 9 or higher.
        if (success && context != null) {
        	SLog.d("TadUtil", "splashPing success!");
            if (Build.VERSION.SDK_INT >= 9) {
            	CookieManager2.getInstance().onPingSuccess();
            }
        }
    }
    
}

/*
 * Forwards package-added and package-replaced broadcasts to GdtAppDownloadManager as install
 * successes, using the package name from the intent's data URI.
 */
package com.qq.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GdtAppInstallReceiver extends BroadcastReceiver {

	private static final String TAG = "GdtAppInstallReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		GdtLog.d(TAG, "context = " + context.getClass().getName());
		// The two actions are handled the same way, and at most one of the two checks can match.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// In these broadcasts the data URI has the form "package:<name>", so the
			// scheme-specific part is the package name.
			String packcageMame = intent.getData().getSchemeSpecificPart();
			// The receiver's context is used, so this builds the manager if none exists yet.
			GdtAppDownloadManager.getInstance(context).onInstallSuccess(packcageMame);
			GdtLog.d(TAG, "context = " + context.getClass().getName()
					+ "ACTION_PACKAGE_ADDED"
					+ "packcageMame =" + packcageMame);
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			
			String packcageMame = intent.getData().getSchemeSpecificPart();
			GdtAppDownloadManager.getInstance(context).onInstallSuccess(packcageMame);
			GdtLog.d(TAG, "context = " + context.getClass().getName()
					+ "ACTION_PACKAGE_REPLACED"
					+ "packcageMame =" + packcageMame);
		}
	}

}

/*
 * A Runnable that writes the splash config string it was given to the fixed file "SPC" under
 * SplashHighSpeedFileUtils.ygCacheDir, replacing any earlier content.
 */
package com.tencent.tads.utility;

import android.content.Context;

import com.tencent.adcore.utility.SLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 将返回的开屏广告配置属性写入到文件中的任务
 */
final class SplashConfigWriter implements Runnable {
	final Context context;
	final String config;
	
	SplashConfigWriter(Context context, String config) {
		this.context = context;
		this.config = config;
	}
	
	@Override
	public void run() {
		String filePath = context.getFilesDir().getPath() + File.separator + SplashHighSpeedFileUtils.ygCacheDir + File.separator;
		// The config goes to ygCacheDir, while the round and last-play-time writers use
		// dataCacheDir.
		String fileName = filePath + "SPC";
		FileOutputStream fos = null;
        try {
			File file = new File(filePath);
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
            fos = new FileOutputStream(fileName);
        	// A null config throws NullPointerException here; the catch below logs it and no file
        	// content is written.
        	fos.write(config.getBytes());
        	fos.close();
        } catch (Exception e) {
        	SLog.e("SplashHighSpeedFileUtils", "putSplashConfig error.", e);
        } finally {
	    	if (fos != null) {
	    		try {
					fos.close();
				} catch (Exception ignored) {}
	    	}
	    }
        // Logged after the try block, so it appears even when the write failed.
        SLog.d("SplashHighSpeedFileUtils", "putSplashConfig success, configStr: " + config);
	}

}

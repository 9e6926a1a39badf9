/*
 * A Runnable that stores the time an ad was last shown, written as decimal text, in a caller-named
 * file under SplashHighSpeedFileUtils.dataCacheDir, creating that folder if needed.
 */
package com.tencent.tads.utility;

import android.content.Context;

import com.tencent.adcore.utility.SLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 写入最终展示广告时间的任务
 */
final class LastOrderPlayTimeWriter implements Runnable {
	
	final Context context;
	final String fileName;
	final long lastOrderPlayTime;
	
	LastOrderPlayTimeWriter(Context context, String fileName, long lastOrderPlayTime) {
		this.context = context;
		this.fileName = fileName;
		this.lastOrderPlayTime = lastOrderPlayTime;
	}
	
	@Override
	public void run() {
		String filePath = context.getFilesDir().getPath() + File.separator + SplashHighSpeedFileUtils.dataCacheDir + File.separator;
		String fileStr = filePath + fileName;
		FileOutputStream fos = null;
	    try {
			File file = new File(filePath);
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
            // Opening without append truncates the file, so only the latest timestamp is kept; for
            // example, 1500 leaves exactly the four characters "1500".
            fos = new FileOutputStream(fileStr);
	    	fos.write(String.valueOf(lastOrderPlayTime).getBytes());
	    	fos.close();
	    } catch (Exception e) {
	    	SLog.e("SplashHighSpeedFileUtils", "putLastOrderPlayTime error.", e);
	    } finally {
	    	if (fos != null) {
	    		try {
					fos.close();
				} catch (Exception ignored) {}
	    	}
	    }
	    // This line sits after the try block, so it is also logged when the write above failed and
	    // was only reported by the error log.
	    SLog.d("SplashHighSpeedFileUtils", "putLastOrderPlayTime success, lastOrderPlayTime: " + lastOrderPlayTime);
	}

}

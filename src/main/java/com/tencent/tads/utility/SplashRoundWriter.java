/*
 * A Runnable that writes the polling round count as decimal text to the fixed file "SPR" under
 * SplashHighSpeedFileUtils.dataCacheDir, truncating earlier content and creating the folder if
 * needed.
 */
package com.tencent.tads.utility;

import android.content.Context;

import com.tencent.adcore.utility.SLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 写入轮询次数任务
 */
final class SplashRoundWriter implements Runnable {
	
	final Context context;
	final int round;
	
	SplashRoundWriter(Context context, int round) {
		this.context = context;
		this.round = round;
	}
	
	@Override
	public void run() {
		String filePath = context.getFilesDir().getPath() + File.separator + SplashHighSpeedFileUtils.dataCacheDir + File.separator;
		String fileName = filePath + "SPR";
		FileOutputStream fos = null;
	    try {
			File file = new File(filePath);
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
            fos = new FileOutputStream(fileName);
	    	fos.write(String.valueOf(round).getBytes());
	    	fos.close();
	    } catch (Exception e) {
	    	// Failures are only logged; no success is logged, unlike the sibling writers.
	    	SLog.e("SplashHighSpeedFileUtils", "putSplashRound error.", e);
	    } finally {
	    	if (fos != null) {
	    		try {
					fos.close();
				} catch (Exception ignored) {}
	    	}
	    }
	}
}

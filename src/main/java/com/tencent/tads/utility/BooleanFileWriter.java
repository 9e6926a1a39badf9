/*
 * A Runnable that records a boolean as the presence or absence of a marker file named fileName.
 * The file sits in the SplashHighSpeedFileUtils.ygCacheDir folder under the app's files directory,
 * and that folder is created first if needed.
 */
package com.tencent.tads.utility;

import android.content.Context;

import com.tencent.adcore.utility.SLog;

import java.io.File;

/**
 * 存储 boolean 类型的数值的任务
 *
 */
final class BooleanFileWriter implements Runnable {
	
	final Context context;
	final String fileName;
	final boolean value;
	final boolean reverse;
	
	BooleanFileWriter(Context context, String fileName, boolean value, boolean reverse) {
		this.context = context;
		this.fileName = fileName;
		this.value = value;
		this.reverse = reverse;
	}
	
	@Override
	public void run() {
		String filePath = context.getFilesDir().getPath() + File.separator + SplashHighSpeedFileUtils.ygCacheDir + File.separator;
        String fileStr = filePath + fileName;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
            	file.mkdirs();
            }
            file = new File(fileStr);
            // The file ends up existing exactly when value equals reverse. true/true and
            // false/false create it; true/false and false/true delete it. Existing state is left
            // alone, so repeated runs are harmless.
            if (value) {
            	if (reverse) {
            		if (!file.exists()) {
            			file.createNewFile();
            		}
            	} else {
            		if (file.exists()) {
            			file.delete();
            		}
            	}
            } else {
            	if (reverse) {
            		if (file.exists()) {
            			file.delete();
            		}
            	} else {
            		if (!file.exists()) {
            			file.createNewFile();
            		}
            	}
            }
        } catch (Exception e) {
        	// Any failure, such as a directory that could not be created, is only logged; the task
        	// does not report it to its caller.
        	SLog.e("SplashHighSpeedFileUtils", "putBoolean error, fileName: " + fileStr, e);
        }
	}
}

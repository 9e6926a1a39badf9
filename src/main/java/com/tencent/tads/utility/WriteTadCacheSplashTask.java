/*
 * A background job that writes one byte array to the OCD file in the DATA cache folder, creating
 * the folder first, for readTadCacheSplashByte to read back.
 */
package com.tencent.tads.utility;

import android.content.Context;

import com.tencent.adcore.utility.SLog;

import java.io.File;
import java.io.FileOutputStream;

final class WriteTadCacheSplashTask implements Runnable {
    final Context context;
    final byte[] data;
    WriteTadCacheSplashTask(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        String dir = context.getFilesDir().getPath() + File.separator + SplashHighSpeedFileUtils.dataCacheDir + File.separator;
        // This literal must match the private OCD name in SplashHighSpeedFileUtils, or reads and
        // writes would use different files.
        String path = dir + "OCD";
        FileOutputStream fos = null;
        try {
            File file = new File(dir);
            if (null != file && !file.exists()) {
                file.mkdirs();
            }
            // FileOutputStream truncates the file, so each run replaces the earlier contents. The
            // close in finally covers the case where write throws.
            fos = new FileOutputStream(path);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            SLog.e("SplashHighSpeedFileUtils", "writeTadCacheSplash error.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e1) {
                }
            }
        }
    }
}

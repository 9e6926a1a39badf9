/*
 * Keeps an Intent's extras across restarts in a single file under the app's files directory. save
 * marshals the extras Bundle into Parcel bytes and overwrites the file, load reads the bytes back
 * into a fresh Intent, and clear deletes the file. All three resolve the same path through
 * getSaveFile.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.MonitorLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将Intent的extras持久化存储到应用文件目录中，并可在之后重新读取出来
 */
public class SavedIntentStore {

    /**
     * 存储传入的Intent
     *
     * @param intent {@link Intent}
     */
    public static void save(Intent intent, Context context) {

        Bundle bundle = intent.getExtras();

        // Without extras nothing is written and any earlier file stays, so a later load returns
        // the older extras.
        if (bundle != null) {

            Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);
            byte[] bys = parcel.marshall();
            // The bytes are taken before recycle, because a recycled Parcel must not be used
            // again.
            parcel.recycle();

            File file = getSaveFile(context);
            OutputStream out = null;
            try {
                // Deleting first and creating the parent directories lets the write start from an
                // empty file; any failure is only printed, so the caller cannot tell the save
                // failed.
                if (file.exists()) {
                    file.delete();
                }
                file.getParentFile().mkdirs();
                file.createNewFile();

                out = new BufferedOutputStream(new FileOutputStream(file));

                out.write(bys);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 读取存入的Intent
     *
     * @return {@link Intent}
     */
    public static Intent load(Context context) {

        Intent intent = null;
        InputStream in = null;
        Bundle bundle = null;
        try {
            File file = getSaveFile(context);
            if (file.exists()) {
                in = new BufferedInputStream(new FileInputStream(file));
                // On a file stream available() reports the remaining length, which sizes the
                // buffer to hold the whole file.
                int l = in.available();
                byte[] bys = new byte[l];
                in.read(bys);

                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bys, 0, bys.length);// 完成解封
                // unmarshall leaves the read position at the end, so it is reset to 0 before the
                // Bundle is read.
                parcel.setDataPosition(0);// 重置

                intent = new Intent();

                bundle = new Bundle();

                try {
                    // This class loader lets the Bundle rebuild values of app classes such as
                    // OnlineTag that were stored in the extras.
                    bundle.setClassLoader(OnlineTag.class.getClassLoader());
                    bundle.readFromParcel(parcel);// 读出bundle
                } catch (Exception e) {
                    e.printStackTrace();
                }

                parcel.recycle();
                intent.putExtras(bundle);

            }
        } catch (Exception e) {
            MonitorLog.logError("readSavedIntent", "error", e);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when no file exists or reading failed before the Intent was created.
        return intent;
    }

    /**
     * 清除存储的Intent
     */
    public static void clear(Context context) {
        File file = getSaveFile(context);
        if (file.exists()) {
            file.delete();
        }
    }

    private static File getSaveFile(Context context) {
        // readingDbPath is appended straight onto the files directory string with no separator
        // added, so it has to begin with one.
        String name = context.getFilesDir() + AppConfig.readingDbPath;
        File file = new File(name);
        return file;
    }
}

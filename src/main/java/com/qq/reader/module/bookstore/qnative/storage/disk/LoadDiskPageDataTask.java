/*
 * Reads a cached page file whole into memory as an IO task and hands the UTF-8 text to the
 * DiskLoadListener. A read or decode error hands over the file instead. setLoadListener has to
 * come before run, because run reports to the listener in both outcomes.
 */
package com.qq.reader.module.bookstore.qnative.storage.disk;

import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads a page's cached answer from its file and tells the listener the text, or the file that
 * could not be read.
 */
public class LoadDiskPageDataTask extends ReaderIOTask {
    private final File file;
    private DiskLoadListener listener;

    public LoadDiskPageDataTask(BaseNativePage page, File file) {
        this.file = file;
    }

    public void setLoadListener(DiskLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        String text;
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                // read gives -1 at end of file, and the bytes are copied chunk by chunk; a
                // 20,000-byte file may come as 8192, 8192 and 3616 bytes.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Closes the stream even when a read throws.
                in.close();
            }
            text = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the listener gets the file and run returns, so onLoadSucess is never
            // also called; a LoadNativePageDataTask listening here then asks the server.
            listener.onLoadFailed(file);
            return;
        }
        listener.onLoadSucess(text);
    }
}

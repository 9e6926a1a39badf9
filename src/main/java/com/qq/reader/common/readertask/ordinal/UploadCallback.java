package com.qq.reader.common.readertask.ordinal;

import java.io.InputStream;
import java.util.List;

/**
 * Told the result of a ReaderUploadTask, together with the files it sent.
 */
public interface UploadCallback {

    void onUploadSuccess(InputStream is, List<UploadBean> list);

    void onUploadError(Exception e, List<UploadBean> list);
}

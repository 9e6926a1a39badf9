/*
 * Uploads log files as a POST to XLOG_UPLOAD_URL, handing the list of upload beans and the
 * callback to the base upload task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderUploadTask;
import com.qq.reader.common.readertask.ordinal.UploadBean;
import com.qq.reader.common.readertask.ordinal.UploadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Xlog上传
 */
public class ReaderXlogUploadTask extends ReaderUploadTask {
	private File file;

	public ReaderXlogUploadTask(List<UploadBean> file,
			UploadCallback callback) {
		super(file, callback);
		// Set after super, so this address replaces any mUrl the base constructor may have set.
		mUrl = AppConfig3.XLOG_UPLOAD_URL;
	}

	@Override
	protected void onFinish(Response response) {
		super.onFinish(response);
	}

	/**
	 * The empty body means no extra headers are added to the map at this point.
	 */
	@Override
	protected void refreshHeader(HashMap<String, String> header) {

	}


	@Override
    public String getRequestMethod() {
        return "POST";
    }
}

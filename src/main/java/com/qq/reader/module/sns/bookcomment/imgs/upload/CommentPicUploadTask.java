/*
 * Uploads one file with an HTTP PUT to the URL held in an UploadToken and then records where the
 * file can be reached. Only the first UploadBean in the list is used for the headers, the body and
 * the result. The constructor copies the token's full URL into mUrl, and onFinish sets the remote
 * URL from the token's base URL before passing the response to the superclass.
 */
package com.qq.reader.module.sns.bookcomment.imgs.upload;

import android.net.Uri;

import com.qq.reader.common.readertask.ordinal.ReaderUploadTask;
import com.qq.reader.common.readertask.ordinal.UploadBean;
import com.qq.reader.common.readertask.ordinal.UploadCallback;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommentPicUploadTask extends ReaderUploadTask {

	private UploadTokenList.UploadToken token;

	public CommentPicUploadTask(List<UploadBean> uploadBeans,
                                UploadCallback onConnectionListener, UploadTokenList.UploadToken token) {
		super(uploadBeans, onConnectionListener);
		this.token = token;
		// The request goes to the token's full upload URL; the base URL is kept for the Host
		// header and the remote URL.
		mUrl = token.getUrl();
	}
	@Override
    protected void refreshHeader(HashMap<String, String> header) {
    	// Clearing drops any earlier headers, so only the three set here are sent.
    	header.clear();
    	// The length is read from the same file path the body uses, so the header matches the
    	// bytes sent.
    	header.put("Content-Length", String.valueOf((new File(mUploadBeanList.get(0).getFilePath())).length()));
        header.put("Date", (new Date()).toGMTString());
        // Host is taken from the token's base URL, which is built from the upload URL's scheme and
        // host.
        header.put("Host", Uri.parse(token.getBaseUrl()).getHost());
	}
    @Override
	protected void bindMethod(Request.Builder builder) {
        builder.put(getRequestBody());
	}
    @Override
    protected RequestBody getRequestBody() {
        return RequestBody.create(MediaType.parse(mUploadBeanList.get(0).getContentType()),
                new File(mUploadBeanList.get(0).getFilePath()));
    }
    @Override
    protected void onFinish(Response response) {
    	if(response.code() == 200){
    		mUploadBeanList.get(0).setRemoteUrl(token.getBaseUrl() + "/" + mUploadBeanList.get(0).getFileName());
    	}
		super.onFinish(response);
	}
}

package com.qq.reader.common.readertask.ordinal;

/**
 * One file of an upload: where it lies, the form field and type it is sent under, and the URL it
 * has on the server once sent.
 */
public class UploadBean {

    private String mFileName;
    private String mFilePath;
    private String mFormName;
    private String mContentType;
    private String mRemoteUrl;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFormName() {
        return mFormName;
    }

    public void setFormName(String formName) {
        mFormName = formName;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public String getRemoteUrl() {
        return mRemoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        mRemoteUrl = remoteUrl;
    }
}

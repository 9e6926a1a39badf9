/*
 * Holds one app's identity, progress, status and error fields, shared by reference between the
 * manager, its callbacks and listeners. It is Serializable so it can travel in a query Bundle.
 * createDownloadRequest builds the GDTDownloader request with an id derived from downloadId,
 * downloadUrl and packageName.
 */
package com.qq.downloader;

import android.text.TextUtils;

import com.qq.downloader.util.GdtEffectReporter;
import com.qq.e.downloader.c_2;

import java.io.Serializable;

public class GdtDownloadAppInfo implements Serializable{
	
	/*
	 * 下载任务ID
	 */
    public String downloadId;
    
    /*
	 * 应用包名
	 */
    public String packageName = "";
    
	/*
	 * 下载apk文件的链接
	 */
    public String downloadUrl;
	
    /*
	 * 下载完成后apk文件的保存路径
	 */
	public String apkFileDir;
	
	
	/*
	 * 下载或安装出错时的错误码与错误信息
	 */
	public int errorCode;
	public String errorMsg;
	
	/**
	 * APP名字
	 */
	public String appName;

	public String effectUrl;
	public GdtEffectReporter.GdtEffectReportInfo effectReportInfo;

	public String invokeUrl;
	
	public String logoUrl;
	
	/*
	 * 下载状态
	 */
	public int downloadStatus;
	
	/*
	 * 下载大小
	 */
	public long downloadedSize;
	
	/*
	 * 文件总大小
	 */
	public long totalSize;
	
	/*
	 * 当前下载进度，可从downloadedSize/totalSize 自己转换
	 */
	public float progress;

	/*
	 * APP versionCode
	 */
	public long versionCode;
	
	/**
	 * Defaults to true, so onSuccess installs a valid apk unless the caller clears this.
	 */
	public boolean isAutoInstall = true;
	
	public String isShowNotification;
	
	
	/**
	 * A new request is built on each call from the current downloadUrl, downloadId and
	 * packageName.
	 */
	public c_2 createDownloadRequest(){
		c_2 request = new c_2(downloadUrl);
		request.a(this.createImDownloadId());
		return request;
	}
	
	/**
	 * For example, downloadId "42" and packageName "com.x.y" give "42_com.x.y.apk". When
	 * downloadId is empty or equals downloadUrl, the prefix is downloadUrl passed through
	 * c_2.encode. With packageName left at "", the id ends in "_.apk".
	 */
	private String createImDownloadId(){
		/* 下载任务ID：downloadId(或编码后的下载链接)_包名.apk */
		String result = "";
		if (TextUtils.isEmpty(downloadId) || downloadId.equals(downloadUrl) ){
			result = com.qq.e.downloader.a.c_2.encode(downloadUrl) + "_" + packageName + ".apk";
		} else {
			result = downloadId + "_" + packageName +".apk";
		}
		
		
		
		return result;
		
	}

}

/*
 * Plain holder for an offline file's name, local path and download URL, filled either by the
 * three-argument constructor or by setters after the empty constructor.
 */
package com.qq.reader.common.offline;

/**
 * 对于离线文件的打包类
 *
 *
 */
public class OfflineFileInfo {
	/**
	 * 离线文件的名称
	 */
	private String name;
	/**
	 * 离线文件的本地路径
	 */
	private String path;
	/**
	 * 离线文件的下载地址
	 */
	private String url;
	
	public OfflineFileInfo() {
	}

	/**
	 * Arguments are stored as given, with no null or format checks.
	 */
	public OfflineFileInfo(String name, String path, String url) {
		super();
		this.name = name;
		this.path = path;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

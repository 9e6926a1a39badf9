/*
 * Mutable holder for one result entry: title, description, image, link and extra strings behind
 * getters and setters, plus startIndex and endIndex bounds.
 */
package com.qq.reader.common.readertask.ordinal;

public class TaskResultItem {
	private String title;
	private String desc;
	private String image;
	private String link;
	private String extra;
	/**
	 * These two bounds are public fields without accessors, read and written directly, and they
	 * stay 0 until assigned.
	 */
	public int startIndex;
	public int endIndex;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getExtra() {
		return extra;
	}
}

/*
 * One medal with its list fields and its popup name, icon and text. parseFromJson ignores a null
 * object, leaving every field as it was, and gives empty strings or 0 for absent keys.
 */
package com.qq.reader.module.usercenter.model;

import org.json.JSONObject;

public class MedalInfo {
	private String name;
	private String icon;
	// 数量
	private int num;
	// 类型
	private int type;
	// 弹窗文本介绍
	private String popDesc;
	// 弹窗icon
	private String popIcon;
	// 弹窗名称
	private String popName;

	public String getName() {
		return name;
	}

	public String getPopDesc() {
		return popDesc;
	}

	public String getIcon() {
		return icon;
	}

	public String getPopIcon() {
		return popIcon;
	}

	public String getPopName() {
		return popName;
	}

	public void parseFromJson(JSONObject data) {
		if (data == null) {
			return;
		}
		name = data.optString("name");
		num = data.optInt("num");
		type = data.optInt("type");
		icon = data.optString("icon");
		popDesc = data.optString("popDesc");
		popIcon = data.optString("popIcon");
		popName = data.optString("popName");
	}

}

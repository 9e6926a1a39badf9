/*
 * Author card item filled by parseData from one JSON object; opt reads mean missing keys give
 * empty strings and zeros instead of throwing.
 */
package com.qq.reader.module.usercenter.model;

import com.qq.reader.module.bookstore.qnative.item.CardItem;

import org.json.JSONObject;

public class AuthorInfo extends CardItem {
	// 个性签名
	public String sign;
	// 头像地址
	public String icon;
	// 名称
	public String name;
	public int isAuthor;
	public long id;

	public int label;
	public int status;

	@Override
	public void parseData(JSONObject object) {
		sign = object.optString("sign");
		icon = object.optString("icon");
		name = object.optString("name");
		isAuthor = object.optInt("isAuthor");
		id = object.optLong("id");
		label = object.optInt("label");
		status = object.optInt("status");
	}

}

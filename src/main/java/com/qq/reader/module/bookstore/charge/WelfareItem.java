/*
 * Holds one welfare entry's image URL and tap value read from a JSON object; a null object leaves
 * both fields null.
 */
package com.qq.reader.module.bookstore.charge;

import org.json.JSONObject;

public class WelfareItem {
	private String imageUrl;
	private String value;

	public void parseJson(JSONObject json) {
		if (json != null) {
			imageUrl = json.optString("imageUrl");
			value = json.optString("value");
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Holds one balance entry read from JSON: parseData fills the balance, price, count and tips
 * fields, and the getters only read them back.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.CardItem;

import org.json.JSONObject;

public class FansBalanceItem extends CardItem {

	public String getTips() {
		return tips;
	}

	public long getNum() {
		return num;
	}

	public int getPrice() {
		return price;
	}

	public int getBalance() {
		return balance;
	}

	@Override
	public void parseData(JSONObject json) {
		// optInt and optLong give 0 and optString gives an empty string for a missing key, so a
		// partial reply never throws here.
		balance = json.optInt("balance");
		num = json.optLong("num");
		price = json.optInt("price");
		tips = json.optString("tips");
	}

	private int balance;
	private int price;
	private long num;
	private String tips;
}

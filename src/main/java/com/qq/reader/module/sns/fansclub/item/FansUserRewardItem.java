/*
 * Adds a reward count and an active level to the shared user node. parseData runs UserNode's
 * parsing first, then reads both values as ints, defaulting each to 0 when absent.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.UserNode;

import org.json.JSONObject;

public class FansUserRewardItem extends UserNode {

	public FansUserRewardItem() {
	}

	@Override
	public void parseData(JSONObject jsonInstance) {
		super.parseData(jsonInstance);
		rewardCount = jsonInstance.optInt("rewardCount");
		activeLevel = jsonInstance.optInt("activelevel");
	}

	public int getRewardCount() {
		return rewardCount;
	}

	public int getActiveLevel() {
		return activeLevel;
	}

	private int rewardCount;
	
	private int activeLevel;
}

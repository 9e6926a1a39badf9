/*
 * A user's level, stars, rank, score and next-level score read from JSON; a null object changes
 * nothing.
 */
package com.qq.reader.module.usercenter.model;

import org.json.JSONObject;

public class UserLevel {
	private int stars;
	// 等级
	private int level;
	private int nextScore;
	// 排名
	private int rank;
	// 当前阅历积分
	private int score;

	public int getStars() {
		return stars;
	}

	public int getScore() {
		return score;
	}

	public int getNextScore() {
		return nextScore;
	}

	public int getLevel() {
		return level;
	}

	public void parseFromJson(JSONObject data) {
		if (data == null) {
			return;
		}

		// A missing or zero level becomes 1, so {"level":0} gives 1 and {"level":5} gives 5; stars
		// follow the same rule below.
		level = data.optInt("level") == 0 ? 1 : data.optInt("level");
		nextScore = data.optInt("nextScore");
		rank = data.optInt("rank");
		score = data.optInt("score");
		stars = data.optInt("stars") == 0 ? 1 : data.optInt("stars");
	}
}

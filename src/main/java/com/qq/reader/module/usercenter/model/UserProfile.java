/*
 * Plain holder for a user's profile: name, avatar, fan and follow counts, description, numeric id,
 * badge name and a UserLevel. Every field is set only through a setter and starts as null or 0, so
 * getLevel returns null until setLevel is called.
 */
package com.qq.reader.module.usercenter.model;

public class UserProfile {
	private String name;
	private String avatarUrl;
	private int fansCount;
	private int followCount;
	private String description;
	private long userId;
	private String badgeName; 
	/**
	 * Holds the UserLevel reference passed to setLevel; its numbers come from
	 * UserLevel.parseFromJson.
	 */
	private UserLevel level;

	public UserLevel getLevel() {
		return level;
	}

	public void setLevel(UserLevel level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
}

package com.qq.reader.module.usercenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the profile editor shows and changes of the user: id, nick name, avatar (the one under
 * review while avatarState says so), gender, signature, and the days left before the name may
 * change again. Handed between the user centre and the editor in a Bundle.
 */
public class UserEditorInfo implements Parcelable {
	private String userId;
	private String nickName;
	private String avatarUrl;
	private String signature;
	private int gender;
	private int avatarState;
	private int nameLockDays;
	
	public static final Parcelable.Creator<UserEditorInfo> CREATOR = new Creator<UserEditorInfo>() {

		@Override
		public UserEditorInfo[] newArray(int size) {
			return new UserEditorInfo[size];
		}

		@Override
		public UserEditorInfo createFromParcel(Parcel in) {
			return new UserEditorInfo(in);
		}
	};

	public UserEditorInfo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back by position. This order must match the Parcel constructor
		// exactly, or every field after a mismatch is read wrong.
		dest.writeInt(avatarState);
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(avatarUrl);
		dest.writeString(signature);
		dest.writeInt(nameLockDays);
		dest.writeInt(gender);
	}

	protected UserEditorInfo(Parcel in) {
		// Same order as writeToParcel.
		avatarState = in.readInt();
		userId = in.readString();
		nickName = in.readString();
		avatarUrl = in.readString();
		signature = in.readString();
		nameLockDays = in.readInt();
		gender = in.readInt();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAvatarState() {
		return avatarState;
	}

	public void setAvatarState(int avatarState) {
		this.avatarState = avatarState;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setNameLockDays(int nameLockDays) {
		this.nameLockDays = nameLockDays;
	}

	public int getNameLockDays() {
		return nameLockDays;
	}
}

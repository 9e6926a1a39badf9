package com.qq.reader.module.usercenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for an editor entry.
 */
public class UserEditorInfo implements Parcelable {
	private int id;
	private String name;
	private String url;
	private String desc;
	private String icon;
	private int type;
	private int count;
	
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
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(desc);
		dest.writeString(icon);
		dest.writeInt(type);
		dest.writeInt(count);
	}

	protected UserEditorInfo(Parcel in) {
		// Same order as writeToParcel: id, name, url, desc, icon, type, count.
		id = in.readInt();
		name = in.readString();
		url = in.readString();
		desc = in.readString();
		icon = in.readString();
		type = in.readInt();
		count = in.readInt();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

/*
 * Describes one playable chapter entry: its name, ids, path, progress fields and the OnlineChapter
 * it belongs to. It can pass between components as a Parcelable. writeToParcel and readFromParcel
 * must handle the same fields in the same order. index, selected and chapter are not written, so a
 * parceled copy has them at their defaults. equals and hashCode both use only songId and name.
 */
package com.qq.reader.plugin.audiobook.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.reader.module.bookchapter.online.OnlineChapter;

public class SongInfo implements Parcelable {
	/**
	 * Kept non-null: both constructors and readFromParcel replace a null name, and equals and
	 * hashCode call methods on it.
	 */
	private String name;
	private int state;
	private long position;
	private long length;
	private long duration;
	
	private String path;
	private int index;
	private long songId;
	public String title;
	public boolean selected = false;
	public OnlineChapter chapter;
	
	public final static Parcelable.Creator<SongInfo> CREATOR = new Creator<SongInfo>() {

		@Override
		public SongInfo[] newArray(int size) {
			return new SongInfo[size];
		}

		@Override
		public SongInfo createFromParcel(Parcel source) {
			return new SongInfo(source);
		}
	};

	public SongInfo(Parcel source) {
		readFromParcel(source);
	}

	public SongInfo(String name, long length) {
		if (name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
		// Only name, state and length are set here; songId stays 0, path and chapter stay null
		// until their setters run.
		this.state = 0;
		this.length = length;
	}
	
	@Deprecated
	public String getLegacyPath() {
		return this.getPath();
	}
	
	public void setPosition(long position) {
		 this.position = position;	
	}
	
	public long getPosition() {
		return position;
		
	}
	
	
	public String getName() {
		return name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * 从Parcel中读取数据
	 */
	public void readFromParcel(Parcel src) {
		// Must mirror writeToParcel's order: name, state, position, duration, length, path,
		// songId, title. Reordering either side shifts every later field.
		name = src.readString();
		if (name == null) {
			name = "";
		}
		state = src.readInt();
		position = src.readLong();
		duration = src.readLong();
        length = src.readLong();
        path = src.readString();
        songId = src.readLong();
        title = src.readString();
	}

	@Override
	public boolean equals(Object o) {
        if (o == null)
            return false;
		if (o instanceof SongInfo) {
			// Two entries with the same songId but different names are unequal.
			return (this.songId == ((SongInfo) o).songId && this.name
					.equals(((SongInfo) o).name));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its halves. For songId 5 and name "a" this
		// gives 31 * 5 + 97 = 252.
		return 31 * (int) (songId ^ (songId >>> 32)) + name.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(state);
		dest.writeLong(position);
		dest.writeLong(duration);
        dest.writeLong(length);
        dest.writeString(path);
        dest.writeLong(songId);
        dest.writeString(title);		
	}

	public void setSongId(long songId) {
		this.songId = songId;
	}

	public long getSongId() {
		return songId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getLength() {
		return length;
	}

	public String getPath() {
		return path;
	}
	
	public String getBookName() {
		// Null when no chapter is attached, which includes every copy rebuilt from a parcel.
		return chapter != null ? chapter.getBookName() : null;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
}

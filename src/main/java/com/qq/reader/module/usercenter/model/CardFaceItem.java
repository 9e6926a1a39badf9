/*
 * One card face in the VIP dressing list, filled by parseFromJson; using is the only field changed
 * after parsing, through setUsing. As a statistics source it writes the type cardshow with its id.
 */
package com.qq.reader.module.usercenter.model;

import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

import org.json.JSONObject;

public class CardFaceItem implements StatisticsSource {

	// 名字
	private String name;
	private String url;
	
	private String jumpUrl;
	private int state;

	private boolean using;

	private boolean owned;

	private int cornerMark;

	/**
	 * 是否自动获得并使用的标志
	 */
	private int auto;

	// id
	private int id;
	
	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public int getCornerMark() {
		return cornerMark;
	}

	public boolean isOwned() {
		return owned;
	}

	public boolean isUsing() {
		return using;
	}

	public void setUsing(boolean using) {
		this.using = using;
	}

	public int getState() {
		return state;
	}
	
	

	public String getJumpUrl() {
		return jumpUrl;
	}

	public int getId() {
		return id;
	}

	public int getAuto() {
		return auto;
	}

	public void parseFromJson(JSONObject data) {
		using = data.optInt("isUsing") == 1;
		// Like isUsing, the flag arrives as an int and only 1 counts as true, so 0, 2 or a missing
		// key give false.
		owned = data.optInt("owned") == 1;
		name = data.optString("name");
		url = data.optString("url");
		jumpUrl = data.optString("jumpUrl");
		cornerMark = data.optInt("cornerMark");
		id = data.optInt("id");
		state = data.optInt("state");
		auto = data.optInt("auto");
	}

	/**
	 * Example: id 7 writes dt=cardshow and did="7".
	 */
	@Override
	public void write(ParamMap param) {
		param.put("dt", "cardshow");
		param.put("did", String.valueOf(id));
	}
}

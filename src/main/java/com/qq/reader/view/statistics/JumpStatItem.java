/*
 * Statistics source that writes the given device id under "did" and the fixed value "jump" under
 * "dt" into a ParamMap.
 */
package com.qq.reader.view.statistics;

import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

public class JumpStatItem implements StatisticsSource {

	private String deviceId;

	public JumpStatItem(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public void write(ParamMap paramMap) {
		paramMap.put("did",deviceId);
		paramMap.put("dt", "jump");
	}
}

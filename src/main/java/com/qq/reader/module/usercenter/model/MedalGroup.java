/*
 * Medals with a total; the list starts empty rather than null.
 */
package com.qq.reader.module.usercenter.model;

import java.util.ArrayList;
import java.util.List;

public class MedalGroup {
	public int total;
	public List<MedalInfo> medals = new ArrayList<MedalInfo>();
}

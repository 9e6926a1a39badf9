/*
 * Carries the star-upgrade state of a card: the current and next star level, how many same-name
 * copies are held and how many can be spent, and three display texts. fromJson reads it from JSON,
 * and toJson writes it back under the same seven keys. copyFrom duplicates all seven fields from
 * another instance. The key names in fromJson and toJson must stay identical for a round trip to
 * give back the same values.
 */
package com.qq.reader.module.kapai.bean;

import com.qq.reader.common.monitor.debug.Logger;

import org.json.JSONObject;

public class KapaiDetailUpgradeInfo {
    private int currentStarLevel; 	// 当前星级
    private int nextStarLevel; 		// 下一星级
    private int haveCardNum; 		// 现有同名张数
    private int upgradeCardNum;		// 升阶可消耗张数
    private String btnDesc; 		// 按钮描述文案
    private String desc; 			// 描述文案
    private String processDesc; 	//底部进度文案

    /**
     * Absent keys become 0 or an empty string, and the method always returns true, so nothing here
     * marks the data as invalid.
     */
    public boolean fromJson(JSONObject json) {
        currentStarLevel = json.optInt("currentStarLevel");
        nextStarLevel = json.optInt("nextStarLevel");
        haveCardNum = json.optInt("haveCardNum");
        upgradeCardNum = json.optInt("upgradeCardNum");
        btnDesc = json.optString("btnDesc");
        desc = json.optString("desc");
        processDesc = json.optString("processDesc");
        return true;
    }

    /**
     * Copies the fields one by one; the strings are shared references, not new strings. Passing
     * null throws a NullPointerException on the first field read.
     */
    public void copyFrom(KapaiDetailUpgradeInfo bean) {
        this.currentStarLevel = bean.currentStarLevel;
        this.nextStarLevel = bean.nextStarLevel;
        this.haveCardNum = bean.haveCardNum;
        this.upgradeCardNum = bean.upgradeCardNum;
        this.btnDesc = bean.btnDesc;
        this.desc = bean.desc;
        this.processDesc = bean.processDesc;
    }

    /**
     * Uses the same keys that fromJson reads, so the result can be parsed back into an object with
     * equal values. If any put throws, the warning is logged and null is returned instead of a
     * partly filled object, so callers must handle null.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("currentStarLevel", currentStarLevel);
            json.put("nextStarLevel", nextStarLevel);
            json.put("haveCardNum", haveCardNum);
            json.put("upgradeCardNum", upgradeCardNum);
            json.put("btnDesc", btnDesc);
            json.put("desc", desc);
            json.put("processDesc", processDesc);
        } catch (Exception e) {
            Logger.w("KapaiDetailUpgradeInfo", e.getMessage());
            json = null;
        }
        return json;
    }

    public int getCurrentStarLevel() {
        return currentStarLevel;
    }

    public int getHaveCardNum() {
        return haveCardNum;
    }

    public int getUpgradeCardNum() {
        return upgradeCardNum;
    }

    public String getBtnDesc() {
        return btnDesc;
    }

    public String getDesc() {
        return desc;
    }

    public String getProcessDesc() {
        return processDesc;
    }
}

/*
 * A plain holder for a recommend item's name, count and description, with a getter and setter for
 * each. The strings start null and count starts at zero, and setters store values unchecked, so a
 * negative count is kept as given.
 */
package com.qq.reader.module.feed.subtab.recommend.model;

public class RecommendItemInfo {

    private String name;
    private int count;
    private String desc;
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public String getDesc() {
        return desc;
    }
    
    public void setDesc(String desc) {
        this.desc = desc;
    }
    
}

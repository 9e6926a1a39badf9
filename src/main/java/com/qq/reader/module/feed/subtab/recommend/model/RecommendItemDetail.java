/*
 * A plain holder for a recommend item's number, title and subtitle, filled through setters. Title
 * and subtitle start null and number starts at zero, and each setter stores its value without
 * checking it.
 */
package com.qq.reader.module.feed.subtab.recommend.model;

public class RecommendItemDetail {

    private int number;
    private String title;
    private String subtitle;
    
    public void setNumber(int number) {
        this.number = number;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getSubtitle() {
        return subtitle;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
}

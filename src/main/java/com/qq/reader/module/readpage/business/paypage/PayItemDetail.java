/*
 * Extends a purchase entry with a subtitle string, kept next to the inherited type, name and tip.
 */
package com.qq.reader.module.readpage.business.paypage;

/**
 * 购买条目详细信息
 */
public class PayItemDetail extends PayItem {

    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}

/*
 * Plain data holder for one purchase entry on the pay page: a numeric type that presenter code
 * switches on, plus a display name and a tip text.
 */
package com.qq.reader.module.readpage.business.paypage;

/**
 * 购买条目信息
 */
public class PayItem {
    private int type;         //购买条目类型
    private String name;    //购买条目名称
    private String tip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}

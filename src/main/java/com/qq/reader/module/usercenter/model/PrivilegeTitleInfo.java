/*
 * Plain holder for one title row; both fields are public and can be reassigned.
 */
package com.qq.reader.module.usercenter.model;

/**
 * 特权列表的一行标题: 第几阶(-1 为无阶)和显示文字
 */
public class PrivilegeTitleInfo {
    public int index;
    public String title;

    public PrivilegeTitleInfo(int index, String title) {
        this.index = index;
        this.title = title;
    }
}

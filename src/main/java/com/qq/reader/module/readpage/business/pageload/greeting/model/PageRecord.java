/*
 * Plain holder of a time, a text and a link.
 */
package com.qq.reader.module.readpage.business.pageload.greeting.model;

public class PageRecord {

    public long time;
    public String text;
    public String link;

    public PageRecord() {
    }

}

/*
 * Plain data holder for a column: name, picture, tag, type, status and count, its left and right
 * sub-columns and its list of pk sections.
 */
package com.qq.reader.module.bookstore.secondpage.model;

import java.util.List;

public class ColumnDetail {
    public int count;
    public SubColumn leftInfo = new SubColumn();
    public String name;
    public String pic;
    public SubColumn rightInfo = new SubColumn();
    public List<PkItem> sections;
    public int status;
    public String tag;
    public String type;
}

/*
 * Data holder for one side of a column: title, description, sort index and its books, which start
 * as an empty list.
 */
package com.qq.reader.module.bookstore.secondpage.model;

import java.util.ArrayList;
import java.util.List;

public class SubColumn {
    public String desc;
    public List<PkBook> items = new ArrayList<>();
    public int sortIndex;
    public String title;
}

/*
 * Static helpers that check book items have a non-zero id and a non-empty name, and that add a
 * default cateType parameter to a URL.
 */
package com.qq.reader.module.bookstore.secondpage.url;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.item.BookItem;

import java.util.List;

public class SecondPageUtils {
    public static boolean areAllItemsValid(List<BookItem> bookItemArr) {
        // An empty list passes. The list itself must not be null, while null elements just fail
        // the check.
        for (BookItem b : bookItemArr) {
            if (b == null || b.getBookId() == 0 || TextUtils.isEmpty(b.getBookName())) {
                return false;
            }
        }
        return true;
    }

    public static boolean isItemValid(BookItem bookItem) {
        return bookItem != null && bookItem.getBookId() != 0 && !TextUtils.isEmpty(bookItem.getBookName());
    }

    public static String appendCateType(String url) {
        // Null or empty input comes back as "" rather than null.
        if (TextUtils.isEmpty(url)){
            url = "";
        }else if(!url.contains("cateType")){
            StringBuilder sb = new StringBuilder(url);
            // Example: "a?x=1" becomes "a?x=1&cateType=6", and "a" becomes "a?cateType=6".
            sb.append(url.contains("?")?"&":"?");
            sb.append("cateType").append("=").append(6);
            url = sb.toString();
        }
        return url;
    }
}

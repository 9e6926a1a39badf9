/*
 * Tells whether a query id contains any of three fixed id fragments, matched by substring.
 */
package com.qq.reader.module.bookstore.search;

public class SearchIdUtil {

    public static boolean isExcludedId(String qId){
        if(qId != null && (qId.contains("502257") || qId.contains("502256") || qId.contains("502255"))){
            return true;
        }
        return false;
    }

}

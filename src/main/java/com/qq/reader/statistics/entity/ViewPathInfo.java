/*
 * Carries digested and plain view and page paths plus a position relative to the parent, as public
 * fields callers may set directly. The class is Serializable, and isFull tells whether all four
 * paths have been filled in.
 */
package com.qq.reader.statistics.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ViewPathInfo implements Serializable {

    public String digestViewPath;
    public String digestPagePath;
    public String viewPath;
    public String pagePath;
    public int position2Parent;

    /**
     * Leaves viewPath and pagePath null, so an instance built here reports isFull false until both
     * public fields are assigned.
     */
    public ViewPathInfo(String digestViewPath, String digestPagePath, int position2Parent) {
        this.digestViewPath = digestViewPath;
        this.digestPagePath = digestPagePath;
        this.position2Parent = position2Parent;
    }

    public ViewPathInfo(String digestViewPath, String digestPagePath, String viewPath, String pagePath, int position2Parent) {
        this.digestViewPath = digestViewPath;
        this.digestPagePath = digestPagePath;
        this.viewPath = viewPath;
        this.pagePath = pagePath;
        this.position2Parent = position2Parent;
    }


    /**
     * True only when all four path strings are non-null and non-empty; position2Parent is not
     * checked, so zero or a negative position still counts as full.
     */
    public boolean isFull() {
        if (TextUtils.isEmpty(digestViewPath)) return false;
        if (TextUtils.isEmpty(digestPagePath)) return false;
        if (TextUtils.isEmpty(viewPath)) return false;
        if (TextUtils.isEmpty(pagePath)) return false;
        return true;
    }
}

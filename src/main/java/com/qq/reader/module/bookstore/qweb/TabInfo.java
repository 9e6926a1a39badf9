package com.qq.reader.module.bookstore.qweb;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;

/**
 * One tab of a tabbed screen: the fragment (or its class, made when the tab first shows), the
 * tab's url or action tag, its title and the arguments handed to the fragment.
 */
public class TabInfo {

    public Class<?> cls;
    public BaseFragment mFragment;
    public String url;
    public String title;
    public HashMap<String, Object> args;
    private String id;

    public TabInfo(Class<?> cls, String url, String title, HashMap<String, Object> args) {
        this.cls = cls;
        this.url = url;
        this.title = title;
        this.args = args;
    }

    public TabInfo(BaseFragment fragment, String url, String title, HashMap<String, Object> args) {
        this(fragment.getClass(), url, title, args);
        this.mFragment = fragment;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public HashMap<String, Object> getArgs() {
        return args;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

package com.qq.reader.view.web;

/**
 * A screen part that shows a web page: it takes the page to show next and loads again.
 */
public interface WebPageControl {
    void setDestUrl(String destUrl);

    void reload();
}

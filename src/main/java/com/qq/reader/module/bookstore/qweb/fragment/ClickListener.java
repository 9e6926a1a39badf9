/*
 * Listener with separate click and long-click methods, each taking an untyped object.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

public interface ClickListener{
    public void onClick(Object clickObjest);
    public void onLongClick(Object longClickObject);
}

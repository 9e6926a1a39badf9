/*
 * Empty dialog with no layout or views, set up only by the base constructor.
 */
package com.qq.reader.view;

/**
 * 空的对话框,什么都没有
 */
public class PlaceholderDialog extends BaseDialog {

    public PlaceholderDialog() {
        super();
    }

}

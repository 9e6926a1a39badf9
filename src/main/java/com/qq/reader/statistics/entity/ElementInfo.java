/*
 * Holds a name, text, tag and position for one element; only the text can change after
 * construction, through setText, while the name, tag and position stay as passed to the
 * constructor.
 */
package com.qq.reader.statistics.entity;

public class ElementInfo {
    private String name;
    private String text;
    private Object tag;
    private int position;

    public ElementInfo(String name, String text, Object tag, int position) {
        this.name = name;
        this.text = text;
        this.tag = tag;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }
}

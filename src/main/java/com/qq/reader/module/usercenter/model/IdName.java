/*
 * Pairs an integer id with a name in two public mutable fields, both set by the constructor.
 */
package com.qq.reader.module.usercenter.model;

public class IdName {

    public int id;

    public String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }
}

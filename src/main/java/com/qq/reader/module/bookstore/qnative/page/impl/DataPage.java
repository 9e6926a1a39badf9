/*
 * Abstract native page built from a Bundle that records its concrete class name and leaves
 * fillData to subclasses.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public abstract class DataPage extends BaseNativePage {

    public String className;

    public DataPage(Bundle bundle) {
        super(bundle);
        // getClass() returns the runtime subclass, so a subclass named X stores "X", not
        // "DataPage".
        className = getClass().getSimpleName();
    }

    @Override
    protected abstract void fillData(JSONObject savedObject, JSONObject rootObject);
}

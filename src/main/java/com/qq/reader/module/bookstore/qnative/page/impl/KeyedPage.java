package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * A native page named by a key besides its arguments (nothing in the build reads the key). An
 * auto-loading one (AutoLoadPage) says so, and its list then offers no next page.
 */
public class KeyedPage extends NativePage {

    public KeyedPage(Bundle bundle, String key) {
        super(bundle);
    }

    public boolean isAutoLoad() {
        return false;
    }
}

package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * Base of the store's server-built pages; the loading and paging are NativePage's.
 */
public abstract class NativePageBase extends NativePage {

    public NativePageBase(Bundle bundle) {
        super(bundle);
    }
}

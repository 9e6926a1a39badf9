package com.qq.reader.module.bookstore.qnative;

import java.io.OutputStream;

/**
 * The data of a native page: it can take the next page's content and write itself to the cache.
 */
public interface NativePageData {

    boolean addMore(NativePageData page);

    void serialize(OutputStream out);
}

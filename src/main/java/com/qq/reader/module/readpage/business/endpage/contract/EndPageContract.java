/*
 * Callback for an end-page load: loading and error flags, the raw JSON with its book, then
 * completion.
 */
package com.qq.reader.module.readpage.business.endpage.contract;

import com.qq.reader.readengine.model.IBook;

public interface EndPageContract {

    interface EndPageCallback {

        void setLoading(boolean isLoading);

        void setError(boolean isError);

        void onDataReceived(String json, IBook book);

        void onComplete();

    }
}

package com.qq.reader.module.booklist.square.page;

import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;

/**
 * Background task that clears a book list entry in the page's JSON and then rewrites the page
 * cache.
 */
class BookListSquarePage$1 extends ReaderIOTask {
    final /* synthetic */ BookListSquarePage this$0;
    final /* synthetic */ String val$bookListId;

    BookListSquarePage$1(BookListSquarePage bookListSquarePage, String str) {
        this.this$0 = bookListSquarePage;
        this.val$bookListId = str;
    }

    @Override
    public void run() {
        try {
            JSONArray bookSheetList = this.this$0.json.optJSONObject("bookSheetSquare").optJSONArray("bookSheetList");
            int i = 0;
            while (true) {
                // Only the first match is replaced. The slot is set to null instead of being
                // removed. If nothing matches, the JSON is saved unchanged.
                if (i >= bookSheetList.length()) {
                    break;
                } else if (this.val$bookListId.equals(bookSheetList.optJSONObject(i).optString(""))) {
                    bookSheetList.put(i, (Object) null);
                    break;
                } else {
                    i++;
                }
            }
            // jsonText must be refreshed before serialize so the cached bytes carry the change.
            this.this$0.jsonText = this.this$0.json.toString();
            ByteArrayOutputStream byteArrayOutputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                this.this$0.serialize(byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayInputStream = new ByteArrayInputStream(byteArray);
                NativePageLoader.getInstance().saveCache(this.this$0.getCacheKey(), byteArrayInputStream, null);
            } finally {
                // Both streams are closed even when saving fails. Any exception is swallowed by
                // the outer catch, leaving the cache unwritten.
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

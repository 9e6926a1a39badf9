/*
 * Removes one book list from a page's cached response. run finds the first bookSheetList entry
 * whose "id" equals bookListId and blanks it. It then serializes the whole page and saves it
 * through NativePageLoader under the page's cache key. The page's json and jsonText are changed in
 * place, so this state is shared with the page itself.
 */
package com.qq.reader.module.booklist.square.page;

import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;

class RemoveBookListTask extends ReaderIOTask {
    final BookListSquarePage page;
    final String bookListId;

    RemoveBookListTask(BookListSquarePage page, String bookListId) {
        this.page = page;
        this.bookListId = bookListId;
    }

    @Override
    public void run() {
        try {
            JSONArray bookSheetList = this.page.json.optJSONObject("bookSheetSquare").optJSONArray("bookSheetList");
            int i = 0;
            while (true) {
                // With no match the list is left unchanged, but the page is still serialized and
                // saved.
                if (i >= bookSheetList.length()) {
                    break;
                } else if (this.bookListId.equals(bookSheetList.optJSONObject(i).optString("id"))) {
                    // Replacing the entry with JSON null keeps the array length and the other
                    // entries' positions.
                    bookSheetList.put(i, (Object) null);
                    break;
                } else {
                    i++;
                }
            }
            this.page.jsonText = this.page.json.toString();
            ByteArrayOutputStream byteArrayOutputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                this.page.serialize(byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayInputStream = new ByteArrayInputStream(byteArray);
                NativePageLoader.getInstance().saveCache(this.page.getCacheKey(), byteArrayInputStream, null);
            } finally {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing bookSheetSquare or a non-object entry before the
            // match, is only printed; nothing is rethrown.
            e.printStackTrace();
        }
    }
}

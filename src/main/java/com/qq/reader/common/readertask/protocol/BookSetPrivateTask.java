/*
 * Builds a request that sets a group of books private or not: each book id is put into one JSON
 * object with its secret state, and the object is wrapped with the user's uin and a plat value of
 * 10 into a query string that is URL-encoded as a whole.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.bookstore.qnative.model.BookSercetModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class BookSetPrivateTask extends ReaderProtocolJSONTask {
    public BookSetPrivateTask(ReaderTaskCallback task, ArrayList<BookSercetModel> bookArray) {
        super(task);
        JSONObject createJsonObject = new JSONObject();
        // Duplicate book ids collapse to one key, and the state of the later entry replaces the
        // earlier one.
        Iterator<BookSercetModel> it = bookArray.iterator();
        while (it.hasNext()) {
            BookSercetModel book = it.next();
            try {
                createJsonObject.put(book.getBookId(), book.getSecretState());
            } catch (Exception e) {
            }
        }
        try {
            // The whole string is encoded, "uin=" and "&" included, so a uin of 42 and one book
            // "7" become the encoded form of uin=42&params={"plat":10, "books":{"7":<state>}}.
            this.mUrl = AppConfig3.BOOK_SET_PRIVATE_URL + URLEncoder.encode("uin=" + AppConfig.AppConfigPrefs.getUin(ReaderApplication.getApplicationImp()) + "&params={\"plat\":10, \"books\":" + createJsonObject.toString() + "}", "utf-8");
        } catch (Exception e2) {
        }
    }
}

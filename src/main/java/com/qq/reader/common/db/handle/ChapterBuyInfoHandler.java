/*
 * Saves and reads a book's bought chapter ids as one comma-joined string per book id in a private
 * preferences file. The single handler is made on the first getInstance and keeps the application
 * context, not the caller's. saveBuyInfo overwrites the whole list, and getBuyInfo parses it back
 * in the same order.
 */
package com.qq.reader.common.db.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of a book's bought chapters, as the server's buy record last answered them, kept by
 * book id in the app's preferences ("1,2,5").
 */
public class ChapterBuyInfoHandler {
    private static ChapterBuyInfoHandler instance;
    private final SharedPreferences prefs;

    private ChapterBuyInfoHandler(Context context) {
        prefs = context.getSharedPreferences("chapter_buy_info", Context.MODE_PRIVATE);
    }

    public static synchronized ChapterBuyInfoHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ChapterBuyInfoHandler(context.getApplicationContext());
        }
        return instance;
    }

    public void saveBuyInfo(String bookId, List<Integer> chapterIds) {
        prefs.edit().putString(bookId, TextUtils.join(",", chapterIds)).apply();
    }

    public List<Integer> getBuyInfo(String bookId) {
        List<Integer> ids = new ArrayList<Integer>();
        // A book with nothing saved reads as "". Splitting that gives one empty piece, which is
        // skipped, so the result is an empty list. "1,2,5" gives [1, 2, 5]. A non-numeric piece
        // throws NumberFormatException.
        for (String id : prefs.getString(bookId, "").split(",")) {
            if (id.length() > 0) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }
}

/*
 * Stores a volume's chapter ids in a private preferences file, under the book id of the volume's
 * first chapter, as one string per book. getInstance builds the single handler from the
 * application context on its first call. save writes through apply, in the background, and a later
 * save for the same book replaces the earlier string.
 */
package com.qq.reader.common.db.handle;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookchapter.online.ChapterVolume;
import com.qq.reader.module.bookchapter.online.OnlineChapter;

/**
 * The books read free for a limited time: a volume's chapters, kept by their book id in the app's
 * preferences as "title|chapter ids" ("Volume 1|1,2,5").
 */
public class BookDbHandler {
    private static BookDbHandler instance;
    private final SharedPreferences prefs;

    private BookDbHandler(Context context) {
        prefs = context.getSharedPreferences("limit_free_books", Context.MODE_PRIVATE);
    }

    public static synchronized BookDbHandler getInstance() {
        if (instance == null) {
            instance = new BookDbHandler(ReaderApplication.getApplicationImp());
        }
        return instance;
    }

    public void save(ChapterVolume volume) {
        // An empty volume is skipped, since it has no first chapter to take the book id from.
        if (volume.getItems().isEmpty()) {
            return;
        }
        // Ids are joined with commas and no trailing comma: chapters 1, 2 and 5 give "1,2,5".
        StringBuilder ids = new StringBuilder();
        for (OnlineChapter chapter : volume.getItems()) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(chapter.getChapterId());
        }
        prefs.edit().putString(String.valueOf(volume.getItems().get(0).getBookId()), volume.getTitle() + "|" + ids).apply();
    }
}

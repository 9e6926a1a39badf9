/*
 * Declares the reader operations that callers use through this type: status checks keyed by a
 * comic entity id, opening and closing the reader, binding a chapter to its comic, and loading
 * chapters or entities. Results of the two loading calls arrive through the nested callbacks, not
 * as return values.
 */
package com.torratro.support;

import android.content.Context;
import android.os.Handler;

import com.torratro.activity.reader.TorraTroReadingBaseActivity;
import com.torratro.activity.reader.ReaderLauncher;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicInfo;
import com.torratro.entity.ComicProgressEntity;

public interface ComicReaderHelper {
    boolean isDownloaded(String comicEntityId, Context appContext);

    boolean isAvailable(String comicEntityId, ComicProgressEntity entity);

    boolean isPurchased(String comicEntityId, Context appContext);

    boolean isFree(String comicEntityId, Context appContext);

    boolean isUpdated(String comicEntityId, Context appContext);

    boolean isLocked(String comicEntityId, Context appContext);

    void openEntity(ReaderLauncher launcher, Context activity);

    void openComic(ComicInfo entity, Context activity);

    void bindEntity(ChapterInfo chapter, ComicInfo comic);

    void closeReader(ReaderLauncher launcher, Context activity);

    void loadChapter(String chapterId, boolean syncReport,
                     Handler mainHandler, TorraTroReadingBaseActivity activity,
                     ResultCallback callback);

    void fetchEntity(Context context, String absPath, EntityCallback entityRetrieveListener);

    /**
     * Receives the ComicProgressEntity that fetchEntity looks up for the given path.
     */
    interface EntityCallback {
        void onEntityReady(ComicProgressEntity entity);
    }

    /**
     * Reports with one flag whether loadChapter succeeded.
     */
    interface ResultCallback {
        void onResult(boolean succeed);
    }
}

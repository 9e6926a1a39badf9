package com.torratro.downloader.storage;

import com.torratro.manager.AppManager;

import java.io.File;

/**
 * Where downloaded comics are kept: a folder a user, comic and section.
 */
public class DownloadStorage {

    public static String getSectionDir(String uin, String comicId, String sectionId) {
        if (AppManager.getInstance().getContext() == null) {
            return null;
        }
        return new File(AppManager.getInstance().getContext().getFilesDir(),
                "comic/" + uin + "/" + comicId + "/" + sectionId).getPath();
    }
}

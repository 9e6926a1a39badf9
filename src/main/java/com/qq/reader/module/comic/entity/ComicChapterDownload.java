/*
 * Wraps one ComicSectionInfo as a download item, forwarding title, index, timestamp, lock and
 * download state to it. Completion is checked on disk against the logged-in user's section
 * directory. Equality compares the comic and section id strings, while the hash parses them as
 * longs.
 */
package com.qq.reader.module.comic.entity;

import com.qq.reader.common.login.LoginManager;

import java.io.File;

public class ComicChapterDownload {
    private ComicSectionInfo chapter;


    public ComicChapterDownload(ComicSectionInfo comicSectionInfo) {
        this.chapter = comicSectionInfo;
    }

    public ComicSectionInfo getChapter() {
        return this.chapter;
    }

    public String getChapterTitle() {
        return this.chapter.getTitle();
    }

    public int getChapterIndex() {
        return this.chapter.getIndex();
    }

    public long getChapterTimestamp() {
        return this.chapter.getTimestamp();
    }

    /**
     * The section id serves both as the key here and as the directory name below.
     */
    public String getChapterKey() {
        return this.chapter.getSectionId();
    }

    public String getChapterDirName() {
        return this.chapter.getSectionId();
    }

    public boolean isLocked() {
        return this.chapter.isLocked();
    }

    public void setLocked(boolean locked) {
        this.chapter.setLocked(locked);
    }

    public boolean isDownloadable() {
        return !isDownloaded() && !isLocked();
    }

    public boolean isDownloaded() {
        return this.chapter.isDownloaded();
    }

    // Complete when the section's download directory holds one file per picture.
    public boolean isDownloadComplete() {
        boolean complete = false;
        // No login state, a null chapter or a null directory path all leave the result false.
        if (LoginManager.getLoginState() != null) {
            String uin = LoginManager.getLoginState().getUserId();
            if (this.chapter != null) {
                String dirPath = com.torratro.downloader.storage.DownloadStorage.getSectionDir(uin, this.chapter.getComicId(), this.chapter.getSectionId());
                if (dirPath != null) {
                    File file = new File(dirPath);
                    // The entry count must match getPictureCount exactly. With 12 pictures, a
                    // directory holding 11 or 13 entries both read as incomplete.
                    if (file != null && file.exists() && file.isDirectory() && file.list() != null && file.list().length == this.chapter.getPictureCount()) {
                        complete = true;
                    }
                }
            }
        }
        return complete;
    }

    /**
     * Both ids go through Long.parseLong, so a non-numeric id throws NumberFormatException.
     * Because >>> binds tighter than ^, the first term is comicId ^ (sectionId >>> 32). Section
     * ids below 2^32 therefore add nothing, and equals is what tells such sections apart. With
     * comicId 5 and sectionId 9: 5 + (5 + 31) * 31 = 1121.
     */
    @Override
    public int hashCode() {
        long comicId = Long.parseLong(this.chapter.getComicId());
        return (int) (comicId ^ Long.parseLong(this.chapter.getSectionId()) >>> 32) + ((int) (comicId >>> 32 ^ comicId) + 31) * 31;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComicChapterDownload)) {
            return false;
        }
        String comicId = this.chapter.getComicId();
        String sectionId = this.chapter.getSectionId();
        ComicChapterDownload comicChapterDownload = (ComicChapterDownload) obj;
        return comicId.equals(comicChapterDownload.getChapter().getComicId()) && sectionId.equals(comicChapterDownload.getChapter().getSectionId());
    }
}

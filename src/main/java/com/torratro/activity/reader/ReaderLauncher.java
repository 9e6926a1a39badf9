package com.torratro.activity.reader;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.module.comic.entity.ComicSectionInfo;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicSectionPicInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * What the comic reader is reading: the comic, its sections, the section shown with its pictures
 * (and the ones of the section before and after), the picture the user is at, and how many
 * barrages each picture has. Observers are told of a picture's events: { MSG_PIC_LOADED or
 * MSG_BARRAGE_LOADED, { the picture } }.
 */
public class ReaderLauncher extends Observable {
    public static final String KEY_COMIC_ID = "KEY_COMIC_ID";
    public static final String KEY_COMIC_NAME = "KEY_COMIC_NAME";
    public static final String KEY_SECTION_ID = "KEY_SECTION_ID";
    /** the picture's bitmap came */
    public static final int MSG_PIC_LOADED = 9;
    /** the picture's barrages came */
    public static final int MSG_BARRAGE_LOADED = 13;

    public String comicId;
    public String comicName;
    public List<ComicSectionInfo> sections;
    public ChapterInfo comicInfo;
    public List<ComicSectionPicInfo> picInfoList;
    public List<ComicSectionPicInfo> prevPicInfoList;
    public List<ComicSectionPicInfo> nextPicInfoList;
    public int currentPicIndex;
    public boolean isAutoPlay;
    public final Map<String, Integer> picReadCount = new HashMap<String, Integer>();

    /**
     * Opens the comic on the reader (at the section, or where it was last read when sectionId is
     * null).
     */
    public static void launch(Context context, String comicId, String comicName, String sectionId) {
        Intent intent = new Intent(context, TorraTroReadingVerticalActivity.class);
        intent.putExtra(KEY_COMIC_ID, comicId);
        intent.putExtra(KEY_COMIC_NAME, comicName);
        intent.putExtra(KEY_SECTION_ID, sectionId);
        context.startActivity(intent);
    }

    /**
     * The place of the section among the comic's sections, -1 when it is not among them.
     */
    public int indexOfSection(String sectionId) {
        for (int i = 0; sections != null && i < sections.size(); i++) {
            if (sections.get(i).getSectionId().equals(sectionId)) {
                return i;
            }
        }
        return -1;
    }

    public void notifyPicEvent(int msgType, ComicSectionPicInfo picInfo) {
        setChanged();
        notifyObservers(new Object[]{msgType, new Object[]{picInfo}});
    }
}

package com.torratro.entity;

import java.util.List;

/**
 * A page of a picture's barrages from the server; isEnd when no more follow.
 */
public class BarrageBatch {
    public String comicId;
    public String sectionId;
    public String picId;
    public boolean isEnd;
    public List<ComicBarrageInfo> barrageList;
}

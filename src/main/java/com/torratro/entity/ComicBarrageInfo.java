package com.torratro.entity;

import android.text.TextUtils;

/**
 * A barrage (a comment shown over a picture): the picture it belongs to, its id on the server, its
 * text, who sent it, its colour, and the row it runs in (coordinateY) while it is shown. posX and
 * posY are where on the picture it was placed; -1 lets the reader choose.
 */
public class ComicBarrageInfo {
    public String comicId;
    public String sectionId;
    public String picId;
    public String danmuId;
    public String content;
    public String uin;
    public String frontColor;
    public int posX = -1;
    public int posY = -1;
    public transient CharSequence text;
    public transient int coordinateY;

    public ComicBarrageInfo() {
    }

    public ComicBarrageInfo(String comicId, String sectionId, String picId, CharSequence text, String content,
                            int posX, int posY) {
        this.comicId = comicId;
        this.sectionId = sectionId;
        this.picId = picId;
        this.text = text;
        this.content = content;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Two barrages are one when the server gave them the same id; one not sent yet equals only
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ComicBarrageInfo && !TextUtils.isEmpty(danmuId)
                && danmuId.equals(((ComicBarrageInfo) o).danmuId);
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(danmuId) ? System.identityHashCode(this) : danmuId.hashCode();
    }
}

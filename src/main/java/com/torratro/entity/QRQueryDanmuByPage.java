package com.torratro.entity;

/**
 * A request for a page of a picture's barrages: up to num of them after lastDanmuId (from the start
 * when empty); height is the picture's.
 */
public class QRQueryDanmuByPage {
    public String comicId;
    public String sectionId;
    public String picId;
    public int num;
    public String lastDanmuId;
    public int height;
}

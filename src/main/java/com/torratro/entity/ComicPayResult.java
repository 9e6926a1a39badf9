package com.torratro.entity;

import java.util.List;

/**
 * What the comic server says of a purchase of sections: the comic, the sections bought, and the
 * user's balance after it.
 */
public class ComicPayResult {
    public String comicId;
    public List<String> sectionIds;
    public int balance;
}

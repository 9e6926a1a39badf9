package com.privedor.model;

import java.util.List;

/**
 * A viewer's end page of a live show, as the server sends it: the host and the host's books.
 */
public class MemberEndPage {
    public String authorId;
    public String authorName;
    public String authorIcon;
    public boolean followed;
    public List<AuthorBook> bookList;
}

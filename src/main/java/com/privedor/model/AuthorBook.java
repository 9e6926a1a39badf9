package com.privedor.model;

/**
 * A book of the host shown on a viewer's end page; inBookShelf is worked out on the device.
 */
public class AuthorBook {
    public long bookId;
    public String title;
    public String cover;
    public transient boolean inBookShelf;
}

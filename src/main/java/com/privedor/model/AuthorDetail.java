package com.privedor.model;

import java.util.List;

/** An author of the live show as the server sends it, with the author's books. */
public class AuthorDetail {
    public List<AuthorBook> bookList;
}

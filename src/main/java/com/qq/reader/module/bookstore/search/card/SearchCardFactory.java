package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * Makes the search card of a kind: a book (with the role or group it was found by), an audio
 * book, a comic, a book list.
 */
public class SearchCardFactory {

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_COMIC = 3;
    public static final int TYPE_BOOKLIST = 4;

    /**
     * The kind that a result's "type" names; 0 for none known.
     */
    public static int typeOf(String name) {
        if ("book".equals(name)) {
            return TYPE_BOOK;
        } else if ("audio".equals(name)) {
            return TYPE_AUDIO;
        } else if ("comic".equals(name)) {
            return TYPE_COMIC;
        } else if ("booklist".equals(name)) {
            return TYPE_BOOKLIST;
        }
        return 0;
    }

    /**
     * Returns null for a kind not known.
     */
    public static SearchBaseCard createCard(BaseNativePage page, int type) {
        switch (type) {
            case TYPE_BOOK:
                return new SearchRoleDirectzoneCard(page, "book");
            case TYPE_AUDIO:
                return new SearchAudioSingleBookCard(page, "audio");
            case TYPE_COMIC:
                return new SearchComicSingleBookCard(page, "comic");
            case TYPE_BOOKLIST:
                return new SearchBookListCard(page, "booklist");
            default:
                return null;
        }
    }
}

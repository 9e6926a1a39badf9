/*
 * Supplies two shared Mark comparators for ordering the shelf.
 */
package com.qq.reader.module.bookshelf;

import com.qq.reader.common.db.handle.BookDbManager;
import com.qq.reader.framework.mark.Mark;

import java.util.Comparator;

/**
 * Shelf orders: by default the book handled last comes first; the priority order puts the
 * pinned book first.
 */
public class BookshelfComparator {

    public static final Comparator<Mark> ORDER_DEFAULT = new Comparator<Mark>() {
        @Override
        public int compare(Mark lhs, Mark rhs) {
            long l = lhs.getOperateTime();
            long r = rhs.getOperateTime();
            // Reversed order: a later operate time sorts first, so times 200 and 100 compare as
            // -1.
            return l < r ? 1 : (l > r ? -1 : 0);
        }
    };

    public static final Comparator<Mark> ORDER_PRIORITY = new Comparator<Mark>() {
        @Override
        public int compare(Mark lhs, Mark rhs) {
            PinnedBook pinned = BookDbManager.getInstance().getPinnedBook();
            long first = pinned == null ? -1 : pinned.getBookId();
            // Gives -1 when only lhs is pinned, 1 when only rhs is, and 0 otherwise, so unpinned
            // books keep their relative order under a stable sort.
            return (rhs.getBookId() == first ? 1 : 0) - (lhs.getBookId() == first ? 1 : 0);
        }
    };
}

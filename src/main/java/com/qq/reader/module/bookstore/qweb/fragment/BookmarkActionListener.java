package com.qq.reader.module.bookstore.qweb.fragment;

import com.qq.reader.framework.mark.Mark;

/**
 * Told when a bookmark of a list is tapped (to open it) or held (to act on it).
 */
public interface BookmarkActionListener {
    void onClick(Mark mark);

    void onLongClick(Mark mark);
}

/*
 * Listener contract for paragraph-comment changes: a reader note was updated, a comment was added,
 * or the state was reset.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.callback;

import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.readengine.model.ReaderNote;

public interface ParagraphCommentCallback {
    void onNoteUpdated(ReaderNote readerNote);

    void onCommentAdded(ParagraphComment comment);

    void onReset();
}

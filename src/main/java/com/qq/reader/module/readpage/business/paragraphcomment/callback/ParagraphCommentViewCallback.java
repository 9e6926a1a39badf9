/*
 * Listener contract that lets a view react when a comment is inserted or when its state is reset.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.callback;

import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;

public interface ParagraphCommentViewCallback {
    void onViewCommentInserted(ParagraphComment comment);

    void onViewReset();
}

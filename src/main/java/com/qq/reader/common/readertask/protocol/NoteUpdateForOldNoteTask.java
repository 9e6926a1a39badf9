/*
 * Sends a note's comment id and new position entirely in the query string of updateOldUrl, with no
 * request body or method override in this class.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.readengine.model.ReaderNote;

public class NoteUpdateForOldNoteTask extends ReaderProtocolJSONTask {
    private ReaderNote mNote;

    public NoteUpdateForOldNoteTask(ReaderNote note, ReaderTaskCallback callback) {
        super(callback);
        this.mNote = note;
        // Values are appended without encoding in the order paraCmtId, startUuid, endUuid,
        // startOffset, endOffset, paragraphOffset; only the first key has no leading ampersand.
        StringBuilder builder = new StringBuilder(AppConfig3.ParaComment.updateOldUrl);
        builder.append("paraCmtId=").append(this.mNote.getParaCmtId());
        builder.append("&startUuid=").append(this.mNote.getStartUuid());
        builder.append("&endUuid=").append(this.mNote.getEndUuid());
        builder.append("&startOffset=").append(this.mNote.getStartOffset());
        builder.append("&endOffset=").append(this.mNote.getEndOffset());
        builder.append("&paragraphOffset=").append(this.mNote.getParagraphOffset());
        this.mUrl = builder.toString();
    }
}

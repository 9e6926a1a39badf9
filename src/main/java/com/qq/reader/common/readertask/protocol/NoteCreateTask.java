/*
 * Sends a new reader note to the server as a POST whose body is a JSON object built from the
 * ReaderNote given to the constructor. The constructor picks one of two endpoints from the note's
 * paragraph offset, getRequestContent serializes the same note, and the two report hooks add a
 * create-event record to RDM after the base class reports.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.readengine.model.ReaderNote;

import org.json.JSONObject;

public class NoteCreateTask extends ReaderProtocolJSONTask {
    private ReaderNote mNote;

    public NoteCreateTask(ReaderNote note, ReaderTaskCallback callback) {
        super(callback);
        this.mNote = note;
        // An offset of 0 or more selects createUrl, and a negative one such as -1 selects
        // createOldUrl; either way the offset is still sent in the body as paragraphOffset.
        if (this.mNote.getParagraphOffset() >= 0) {
            this.mUrl = AppConfig3.ParaComment.createUrl;
        } else {
            this.mUrl = AppConfig3.ParaComment.createOldUrl;
        }
        setFailedType(1, 1);
    }

    /**
     * Any exception from a put is printed and swallowed, so the returned body holds only the keys
     * added before the failure.
     */
    protected String getRequestContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", this.mNote.getBookId());
            json.put("startUuid", this.mNote.getStartUuid());
            json.put("startCid", this.mNote.getStartCid());
            json.put("endUuid", this.mNote.getEndUuid());
            json.put("endCid", this.mNote.getEndCid());
            json.put("paragraphOffset", this.mNote.getParagraphOffset());
            json.put("startOffset", this.mNote.getStartOffset());
            json.put("endOffset", this.mNote.getEndOffset());
            json.put("lineContent", this.mNote.getLineContent());
            json.put("note", this.mNote.getNoteContent());
            // A private note sends pub 0 and a public one sends 1.
            json.put("pub", this.mNote.isPrivate() ? 0 : 1);
            json.put("noteType", this.mNote.getNoteType());
            // spot is sent as 1 only when the note is neither private nor already a spot note;
            // otherwise the key is left out.
            if (!(this.mNote.isPrivate() || this.mNote.isSpot())) {
                json.put("spot", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getRequestMethod() {
        return "POST";
    }

    /**
     * Runs the base report first, then records the create event as succeeded with the task's
     * execution time.
     */
    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_para_comment_create", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    /**
     * Records the same event as failed, passing two extra flags, true and false, that the success
     * call leaves out.
     */
    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_para_comment_create", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}

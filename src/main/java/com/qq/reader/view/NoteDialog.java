package com.qq.reader.view;

import android.app.Activity;

import com.qq.reader.readengine.model.ReaderNote;
import com.qq.reader.share.card.NoteShare;

/**
 * The share sheet for a note: its book, its text and its line; from tells where it is shared
 * from (2: a paragraph's comments).
 */
public class NoteDialog extends ShareDialog {

    public NoteDialog(Activity activity, ReaderNote note, int from) {
        super(activity, new NoteShare().setTid(String.valueOf(note.getId())).setTitle(note.getBookName())
                .setSummary(note.getNoteContent() != null ? note.getNoteContent() : note.getLineContent()).setFlag(from));
    }
}

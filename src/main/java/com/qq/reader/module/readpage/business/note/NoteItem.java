/*
 * Holds one fetched paragraph comment as two halves: the note itself and its detail record.
 */
package com.qq.reader.module.readpage.business.note;

import com.qq.reader.readengine.model.ReaderNote;

/**
 * 段评条目：包含原始 ReaderNote 与详情 NoteInfo
 */
public class NoteItem {
    public ReaderNote note;
    public NoteInfo detail;
}

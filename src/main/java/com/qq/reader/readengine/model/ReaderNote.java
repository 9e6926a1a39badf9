package com.qq.reader.readengine.model;

/**
 * A note or paragraph comment on a book passage. Its fields come with the note screens and tasks
 * that read them.
 */
public class ReaderNote {
}

/*
 * A position in a book, known by a packed character offset, by a chapter index with an offset, or
 * by both; validMask records which forms were set. equals, hashCode and compareWith choose the
 * form from those bits and use chapter and offset when both sides have it. PackedInts splits the
 * packed char offset into page, paragraph and column indexes. Line index, selection flag, label
 * and anchor are carried along as plain fields.
 */
package com.qq.reader.readengine.kernel;

import format.epub.common.utils.PackedInts;

public class TextPosition
  implements Comparable
{
  private long anchor;
  private int chapterIndex;
  private long charOffset;
  private int lineIndex;
  private long offset;
  private boolean selected;
  private String label;
  // bit 1: char offset set, bit 2: chapter and offset set
  private int validMask;

  public TextPosition()
  {
    // No form is valid until a setter runs.
    this.anchor = -1L;
    this.validMask = 0;
    this.label = "";
  }

  public int compareTo(Object other)
  {
    TextPosition position = (TextPosition)other;
    return compareWith(position);
  }

  public int getValidMask() {
    return this.validMask;
  }

  public int getPageIndex() {
    return PackedInts.getFirst(this.charOffset);
  }

  public int getParagraphIndex() {
    return PackedInts.getSecond(this.charOffset);
  }

  public int getColumnIndex() {
    return PackedInts.getThird(this.charOffset);
  }

  public void setCharOffset(long charOffset) {
    this.charOffset=charOffset;
    // Setters only add their bit; nothing clears a bit except copyFrom overwriting the whole mask.
    this.validMask|=1;
  }

  public void setChapterOffset(int chapterIndex, long offset) {
    this.chapterIndex=chapterIndex;
    this.offset=offset;
    this.validMask|=2;
  }

  public long getCharOffset() {
    return this.charOffset;
  }

  public int getChapterIndex() {
    return this.chapterIndex;
  }

  public long getOffset() {
    return this.offset;
  }

  public int hashCode() {
    // With the chapter bit, the hash mixes offset and chapter index; otherwise it folds the char
    // offset.
    int i=31+(int)(this.offset^this.offset>>>32);
    if ((this.validMask & 0x2) != 0) {
      return i * 31 + this.chapterIndex;
    }

    return (int)(this.charOffset ^ this.charOffset >>> 32);
  }

  /**
   * Copies both forms, the mask and the label, but not the line index, selection or anchor.
   */
  public void copyFrom(TextPosition other) {
    this.chapterIndex = other.getChapterIndex();
    this.offset = other.getOffset();
    this.charOffset = other.getCharOffset();
    this.validMask = other.getValidMask();
    this.label = other.label;
  }

  public boolean equals(Object other) {
    boolean bool = true;
    if (this == other) {
      return bool;
    }

    if (!(other instanceof TextPosition)) {
      bool = false;
      return bool;
    }

    TextPosition position = (TextPosition)other;
    // Two positions with no bits set are unequal unless they are the same object.
    if ((this.validMask & position.validMask) == 0) {
      bool = false;
      return bool;
    }
    if (((this.validMask & 0x2) != 0) && ((position.validMask & 0x2) != 0)) {
      bool = (position.chapterIndex == this.chapterIndex) && (position.offset == this.offset);
    } else {
      bool = position.charOffset == this.charOffset;
    }
    return bool;
  }

  public int compareWith(TextPosition other) {
    int i = -1;
    // With no common bit the result is -1 from both sides, so a.compareWith(b) and
    // b.compareWith(a) both report smaller.
    if ((this.validMask & other.validMask) == 0)
      return i;

    // The char offset decides unless both sides carry the chapter bit.
    if ((this.validMask & 0x2) == 0) {
      long l = this.charOffset - other.getCharOffset();
      if (l > 0L) {
        i = 1;
        return i;
      }

      if (l == 0L) {
        i = 0;
        return i;
      }

    }
    else if ((other.validMask & 0x2) != 2) {
      long l = this.charOffset - other.getCharOffset();
      if (l > 0L) {
        i = 1;
        return i;
      }
      if (l == 0L) {
        i = 0;
        return i;
      }

    }
    else {
      // Chapters compare by raw difference, e.g. chapter 3 against 5 gives -2; only within one
      // chapter does the offset decide, as 1, 0 or -1.
      int j = this.chapterIndex - other.getChapterIndex();
      if (j != 0) {
        i = j;
        return i;
      }

      long l = this.offset - other.getOffset();
      if (l > 0L) {
        i = 1;
        return i;
      }
      if (l == 0L) {
        i = 0;
        return i;
      }
    }

    return i;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public int getLineIndex() {
    return this.lineIndex;
  }

  public void setLineIndex(int lineIndex) {
    this.lineIndex = lineIndex;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public long getAnchor() {
    return this.anchor;
  }

  public void setAnchor(long anchor) {
    this.anchor = anchor;
  }
}

package com.qq.reader.readengine.kernel;

/**
 * Orders by chapter, then paragraph, then word, returning the raw difference of the first field
 * that differs.
 */
public abstract class TextLocation
  implements Comparable
{
  public abstract int getChapter();

  public abstract int getParagraph();

  public abstract int getWord();

  public int compareTo(Object other)
  {
    TextLocation location = (TextLocation)other;
    return compareLocation(location);
  }

  /**
   * Matches equals without the type check, and other must be non-null.
   */
  public boolean sameLocation(TextLocation other) {
    return (this.getChapter() == other.getChapter()) && 
      (this.getParagraph() == other.getParagraph()) && 
      (this.getWord() == other.getWord());
  }

  public int compareLocation(TextLocation other) {
    int i = this.getChapter() - other.getChapter();
    if (i == 0) {
      i = this.getParagraph() - other.getParagraph();
      if (i == 0)
        i = this.getWord() - other.getWord();
    }
    return i;
  }

  public int hashCode()
  {
    // Chapter 1, paragraph 0, word 0 and chapter 0, paragraph 256, word 0 both hash to 65536.
    // Equal hashes don't mean equal locations.
    return (this.getChapter() << 16) + (this.getParagraph() << 8) + 
      this.getWord();
  }

  public boolean equals(Object other)
  {
    boolean bool = true;
    if (other == this) {
      return bool;
    }
    if (!(other instanceof TextLocation))
      bool = false;
    else {
      TextLocation location = (TextLocation)other;
      bool = (this.getChapter() == location.getChapter()) && 
        (this.getParagraph() == location.getParagraph()) && 
        (this.getWord() == location.getWord());
    }
    return bool;
  }
}

package com.qq.reader.readengine.kernel;

/**
 * Orders by paragraph, then element, then character, returning the raw difference of the first field
 * that differs.
 */
public abstract class TextLocation
  implements Comparable
{
  public abstract int getParagraphIndex();

  public abstract int getElementIndex();

  public abstract int getCharIndex();

  public int compareTo(Object other)
  {
    TextLocation location = (TextLocation)other;
    return compareLocation(location);
  }

  /**
   * Matches equals without the type check, and other must be non-null.
   */
  public boolean sameLocation(TextLocation other) {
    return (this.getParagraphIndex() == other.getParagraphIndex()) && 
      (this.getElementIndex() == other.getElementIndex()) && 
      (this.getCharIndex() == other.getCharIndex());
  }

  public int compareLocation(TextLocation other) {
    int i = this.getParagraphIndex() - other.getParagraphIndex();
    if (i == 0) {
      i = this.getElementIndex() - other.getElementIndex();
      if (i == 0)
        i = this.getCharIndex() - other.getCharIndex();
    }
    return i;
  }

  public int hashCode()
  {
    // Paragraph 1, element 0, char 0 and paragraph 0, element 256, char 0 both hash to 65536.
    // Equal hashes don't mean equal locations.
    return (this.getParagraphIndex() << 16) + (this.getElementIndex() << 8) + 
      this.getCharIndex();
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
      bool = (this.getParagraphIndex() == location.getParagraphIndex()) && 
        (this.getElementIndex() == location.getElementIndex()) && 
        (this.getCharIndex() == location.getCharIndex());
    }
    return bool;
  }
}

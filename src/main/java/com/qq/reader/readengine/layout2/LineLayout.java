/*
 * Fits one line of paragraph elements under CJK punctuation rules by choosing where the line ends
 * and narrowing some characters. A caller first calls reset, then calls advanceWidth for each
 * element to add up x. Along the way advanceWidth narrows quote-set characters where it can and
 * collects squeezable space in extraSpace. layoutLine then uses that space to pull more characters
 * onto the line, moves the break back past forbidden break points, spreads any overflow over
 * narrowable characters, and writes the end index and width into the LineInfo. justifiedIndices
 * keeps a position from being narrowed twice.
 */
package com.qq.reader.readengine.layout2;

import android.os.Build;

import format.epub.view.ParagraphElement;
import format.epub.view.LineInfo;
import format.epub.view.TextWord;
import format.epub.view.ViewPainter;
import format.epub.view.Paragraph;

import java.util.ArrayList;
import java.util.List;

public class LineLayout
{
  private int index;
  private float currentX;
  private Paragraph lineSource;
  private ViewPainter measurer;
  private LineInfo page;
  private float lineWidth;
  private int startIndex;
  /**
   * Total of the small (mode 2) offsets of quote-set characters that are not yet narrowed.
   * layoutLine treats it as room it can borrow beyond lineWidth.
   */
  private float extraSpace;
  /**
   * Reference width that justifyOffset scales by 0.5 or 0.75 to set a narrowed character's target
   * width.
   */
  private float charHeight;
  /**
   * Index of the first Latin word on the line that is followed by a space, or -1 when there is
   * none.
   */
  private int headingIndex;
  private boolean hasSpecialElement;
  private int justifyStart;
  private List<Integer> justifiedIndices = new ArrayList();
  /**
   * On this brand, justifyOffset always uses the 0.75 factor.
   */
  private boolean isSamsung = false;

  public LineLayout()
  {
    this.isSamsung = (Build.BRAND != null) && (Build.BRAND.toLowerCase().startsWith("samsung"));
  }

  public void reset(Paragraph source, LineInfo lineInfo, ViewPainter painter, float width)
  {
    this.page = lineInfo;
    this.lineSource = source;
    this.measurer = painter;
    this.lineWidth = width;
    this.startIndex = lineInfo.getStartElementIndex();
    this.extraSpace = 0.0F;
    // Measured once per line; every offset computed for the line depends on it.
    this.charHeight = this.measurer.getElementWidth(new TextWord(new char[0], 0, 1, 0), 0);
    this.index = 0;
    this.headingIndex = -1;
    this.justifiedIndices.clear();
    this.hasSpecialElement = false;
    this.justifyStart = this.startIndex;
  }

  private int skipForward(int position)
  {
    for (ParagraphElement element = this.lineSource.getElement(position); this.measurer.isSkippable(element); element = this.lineSource.getElement(position))
    {
      // Each skipped element is counted in the LineInfo, and skipBackward undoes these counts.
      this.page.setSkippedCount(1 + this.page.getSkippedCount());
      position++;
    }
    return position;
  }

  private int skipBackward(int position)
  {
    for (ParagraphElement element = this.lineSource.getElement(position); this.measurer.isSkippable(element); element = this.lineSource.getElement(position))
    {
      // Decrements the same count, so stepping back over elements cancels what skipForward added
      // for them.
      this.page.setSkippedCount(-1 + this.page.getSkippedCount());
      position--;
    }
    return position;
  }

  public boolean layoutLine(float startX, int fromIndex)
  {
    // Stays false unless the end index or width changes; only then is the LineInfo updated.
    boolean changed = false;
    this.currentX = startX;
    this.index = fromIndex;
    this.justifyStart = fromIndex;
    this.index = skipForward(this.index);
    ParagraphElement element = this.lineSource.getElement(this.index);
    // Steps back by this element's width because the loop below adds it again, possibly narrowed.
    if (element == ParagraphElement.SPACE)
      this.currentX -= this.measurer.getPaintContext().getSpaceWidth();
    else
      this.currentX -= this.measurer.getElementWidth(this.lineSource.getElement(this.index), 0);
    float overflow;
    if ((element instanceof TextWord))
    {
      char ch = ((TextWord)element).getChar();
      float width = this.measurer.getElementWidth(element, 0);
      int shrinkable;
      float shrink;
      // For example, with a width of 20 and a charHeight of 20 off Samsung, mode 5 gives a shrink
      // of 10, so the character is counted as 10.
      if (CharClassifier.isCharInSet(ch, 7))
      {
        shrink = clampedOffset(ch, width, 5);
        if (shrink > 0.0F)
        {
          width -= shrink;
          shrinkable = 1;
        }
        else
          shrinkable = 0;
      }
      else
      {
        shrink = 0.0F;
        shrinkable = 0;
      }
      overflow = 0.0F;
      // Extends only when room remains or when the current position is not a legal break.
      if ((this.currentX < this.lineWidth) || (!canBreakAt(this.index)))
      {
        // pull further characters onto the line while the squeezable space still covers them
        while (this.lineWidth - this.currentX + (this.extraSpace - overflow) >= width)
        {
          if (shrinkable != 0)
          {
            this.justifiedIndices.add(Integer.valueOf(this.index));
            justifyChar((TextWord)element, width + shrink, shrink);
          }
          // For example, with lineWidth 100, currentX 95 and width 10, overflow grows by 5 and
          // currentX is pinned at 100.
          if (this.lineWidth - this.currentX > width)
            this.currentX += width;
          else
          {
            overflow += width - (this.lineWidth - this.currentX);
            this.currentX = this.lineWidth;
          }
          this.index = (1 + this.index);
          // Stops at the first position where a break is allowed.
          if (canBreakAt(this.index))
            break;
          this.index = skipForward(this.index);
          element = this.lineSource.getElement(this.index);
          if (!(element instanceof TextWord))
            break;
          width = this.measurer.getElementWidth(element, 0);
          char next = ((TextWord)element).getChar();
          shrink = clampedOffset(next, width, 5);
          if ((CharClassifier.isCharInSet(next, 7)) && (shrink > 0.0F))
          {
            width -= shrink;
            shrinkable = 1;
          }
          else
            shrinkable = 0;
        }
      }
    }
    else
      overflow = 0.0F;

    ParagraphElement previous = this.lineSource.getElement(-1 + this.index);
    ParagraphElement current = this.lineSource.getElement(this.index);
    char prevChar;
    if ((previous instanceof TextWord))
      prevChar = ((TextWord)previous).getChar();
    else
      prevChar = '\uffff';
    char curChar;
    if ((current instanceof TextWord))
      curChar = ((TextWord)current).getChar();
    else
      curChar = '\uffff';
    // move the break back while it would split a word, a number or forbidden punctuation
    while ((this.index >= this.startIndex) && ((CharClassifier.isSameCharType(prevChar, curChar)) || (CharClassifier.isBreakForbidden(prevChar, curChar))))
    {
      // The element moves to the next line, so any narrowing applied to it is undone.
      if ((previous instanceof TextWord))
        ((TextWord)previous).setAdjusted(false);
      float width = this.measurer.getElementWidth(previous, 0);
      if (this.justifiedIndices.contains(Integer.valueOf(-1 + this.index)))
        width -= clampedOffset(prevChar, width, 5);
      if (previous == ParagraphElement.SPACE)
      {
        // A space leaving the line lowers the space count and gives back the paint's space width.
        this.page.setSpaceCount(-1 + this.page.getSpaceCount());
        width = this.measurer.getPaintContext().getSpaceWidth();
      }
      // Overflow is paid off first, and only the leftover reduces currentX. For example, with
      // overflow 5 and width 12, overflow becomes -7 and currentX goes from 100 to 93.
      if (overflow > 0.0F)
      {
        overflow -= width;
        if (overflow < 0.0F)
          this.currentX = (overflow + this.currentX);
      }
      else
        this.currentX -= width;
      this.index = (-1 + this.index);
      // Lands just after the last non-skippable element before the old position.
      this.index = (1 + skipBackward(-1 + this.index));
      previous = this.lineSource.getElement(-1 + this.index);
      current = this.lineSource.getElement(this.index);
      if ((previous instanceof TextWord))
        prevChar = ((TextWord)previous).getChar();
      else
        prevChar = '\uffff';
      if ((current instanceof TextWord))
        curChar = ((TextWord)current).getChar();
      else
        curChar = '\uffff';
    }

    if (this.index > this.startIndex)
    {
      // Marks Latin word wrapping when the break falls at or before the Latin word and less than
      // three charHeights of room are left.
      if ((this.index <= this.headingIndex) && (this.lineWidth - this.currentX < 3.0F * this.charHeight))
        this.page.setLatinWordWrapped(true);
      if ((overflow > 0.0F) || (this.hasSpecialElement))
        for (int i = this.startIndex; i < this.index; i++)
        {
          ParagraphElement item = this.lineSource.getElement(i);
          if (!(item instanceof TextWord))
            continue;
          char ch = ((TextWord)item).getChar();
          if ((this.justifiedIndices.contains(Integer.valueOf(i))) || (!CharClassifier.isCharInSet(ch, 7)))
            continue;
          float width = this.measurer.getElementWidth(item, 0);
          // Characters that were on the line before this call use mode 2, and characters pulled in
          // by this call use mode 5.
          int mode = 2;
          if (i >= this.justifyStart)
            mode = 5;
          float offset = justifyOffset(ch, width, mode);
          if ((offset > 0.0F) && (overflow > 0.0F))
          {
            // share of the overflow taken by this character
            float share = offset / this.extraSpace * overflow;
            // For example, with an offset of 4, extraSpace of 10 and overflow of 5, this character
            // absorbs 2.
            justifyChar((TextWord)item, width, share);
          }
          else
            ((TextWord)item).setAdjusted(false);
        }
      // Reports a change when the line overflowed or its end position moved.
      if ((overflow > 0.0F) || (this.currentX != startX))
        changed = true;
      if (changed)
      {
        this.page.setEndElementIndex(this.index);
        this.page.setWidth(this.currentX);
      }
    }
    return changed;
  }

  private boolean canBreakAt(int position)
  {
    char nextChar = '\uffff';
    ParagraphElement before = this.lineSource.getElement(position - 1);
    ParagraphElement after = this.lineSource.getElement(position);
    char prevChar;
    if ((before instanceof TextWord))
      prevChar = ((TextWord)before).getChar();
    else
      prevChar = '\uffff';
    if ((after instanceof TextWord))
      nextChar = ((TextWord)after).getChar();
    return (!CharClassifier.isBreakForbidden(prevChar, nextChar)) && (!CharClassifier.isSameCharType(prevChar, nextChar));
  }

  public float advanceWidth(int position, float offsetX)
  {
    ParagraphElement element = this.lineSource.getElement(position);
    float width = this.measurer.getElementWidth(element, 0);
    // When the element does not fit, the overflowing x is returned and nothing is recorded, so the
    // caller can detect the end of the line.
    if (offsetX + width > this.lineWidth)
    {
      float total = offsetX + width;
      return total;
    }
    // A leading space is not counted as the line's real start.
    if ((position == this.startIndex) && (element == ParagraphElement.SPACE))
      this.page.setRealStartIndex(1 + this.startIndex);
    if ((element instanceof TextWord))
    {
      char c = ((TextWord)element).getChar();
      if (CharClassifier.isCharInSet(c, 7))
      {
        // An opening quote-set character at the start of the line is narrowed at once on its left
        // side (mode 2).
        if ((position == this.startIndex) && (CharClassifier.isCharInSet(c, 2)))
        {
          float offset = justifyOffset(c, width, 5);
          if (offset > 0.0F)
          {
            applyJustify((TextWord)element, width, offset, 2);
            this.justifiedIndices.add(Integer.valueOf(position));
            width -= offset;
          }
        }
        else if (this.justifiedIndices.contains(Integer.valueOf(position)))
          width = ((TextWord)element).getWidth();
        else
        {
          if ((!this.hasSpecialElement) && (((TextWord)element).isAdjusted()))
            this.hasSpecialElement = true;
          // The small offset is added to the budget. If the next character allows the larger
          // narrowing, that amount is taken out of the budget again and the character is narrowed
          // now.
          float smallOffset = clampedOffset(c, width, 2);
          this.extraSpace += smallOffset;
          float largeOffset = clampedOffset(c, width, 5);
          if (largeOffset > 0.0F)
          {
            ParagraphElement next = this.lineSource.getElement(1 + position);
            if ((next instanceof TextWord) && (CharClassifier.isLineBreakAllowed(c, ((TextWord)next).getChar())))
            {
              this.extraSpace -= smallOffset;
              applyJustify((TextWord)element, width, largeOffset, 1);
              this.justifiedIndices.add(Integer.valueOf(position));
              width -= largeOffset;
            }
          }
        }
      }
      else if ((this.headingIndex < 0) && (this.page.checksLatinWords()) && (CharClassifier.isAsciiLetter(c)))
      {
        // find the end of the Latin word starting here
        int i = position + 1;
        ParagraphElement following = this.lineSource.getElement(i);
        while ((following instanceof TextWord) && (CharClassifier.isAsciiLetter(((TextWord)following).getChar())))
        {
          i++;
          following = this.lineSource.getElement(i);
        }
        if ((i > 1 + position) && (following == ParagraphElement.SPACE))
        {
          // Only words of two or more letters that end in a space are recorded, and only the first
          // such word on the line.
          this.headingIndex = position;
          this.page.setLatinWordWrapped(false);
        }
      }
    }
    return offsetX + width;
  }

  private float justifyOffset(char ch, float width, int mode)
  {
    // The offset is width minus a fraction of charHeight, and it is negative when the glyph is
    // already narrow. For example, with width 20 and charHeight 20, mode 5 gives 10, and mode 2
    // gives 5 for characters other than the four listed.
    float offset = 0.0F;
    if (this.isSamsung)
      offset = width - 0.75F * this.charHeight;
    else if (mode == 5)
      offset = width - 0.5F * this.charHeight;
    else if (mode == 2)
    {
      if ((ch == '\uff0c') || (ch == '\u2018') || (ch == '\uff0e') || (ch == '\u2019'))
        offset = width - 0.5F * this.charHeight;
      else
        offset = width - 0.75F * this.charHeight;
    }
    return offset;
  }

  private float clampedOffset(char ch, float width, int mode)
  {
    float offset = justifyOffset(ch, width, mode);
    // A negative offset becomes zero, so a character is never widened.
    if (offset < 0.0F)
      offset = 0.0F;
    return offset;
  }

  private void justifyChar(TextWord word, float width, float offset)
  {
    char c = word.getChar();
    // Right or symbol characters are trimmed on the right, opening brackets are shifted left, and
    // all others are centred.
    if (CharClassifier.isRightOrSymbol(c))
      applyJustify(word, width, offset, 1);
    else if (CharClassifier.isOpeningBracket(c))
      applyJustify(word, width, offset, 2);
    else
      applyJustify(word, width, offset, 3);
  }

  private void applyJustify(TextWord word, float width, float offset, int mode)
  {
    word.setAdjusted(true);
    if (1 == mode)
      word.setWidth(width - offset);
    else if (2 == mode)
    {
      word.setWidth(width - offset);
      word.setOffset(offset);
    }
    else
    {
      // Mode 3 removes half the offset and centres the glyph. For example, width 20 with offset 10
      // gives width 15 and offset 2.5.
      word.setWidth(width - offset / 2.0F);
      word.setOffset((width - word.getWidth()) / 2.0F);
    }
  }

  public float getCurrentX()
  {
    return this.currentX;
  }

  public int getIndex()
  {
    return this.index;
  }
}

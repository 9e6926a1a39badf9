/*
 * Classifies single characters for the reader's line layout. It tests membership in sorted
 * punctuation sets, checks for ASCII letters and digits, and applies pair rules that decide
 * whether a break may fall between two adjacent characters. The static initializer sorts every set
 * and merges five of them into one combined set, so every lookup can use binary search. LineLayout
 * calls these tests to choose where a line ends and which characters may be narrowed, and
 * measureChar chooses how a character is measured with a TextPaint.
 */
package com.qq.reader.readengine.layout2;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;

public class CharClassifier
{
  private static final char[] leftPunctuation = {};
  private static final char[] rightPunctuation = {};
  private static final char[] noBreakPunctuation = {};
  private static final char[] dotPunctuation = {};
  private static final char[] quotePunctuation = {};
  private static final char[] symbolPunctuation = {};
  /**
   * Boxed, sorted union of the left, right, no-break, dot and quote sets, with each character held
   * once; the symbol set is not part of it. It is only filled by the static block.
   */
  private static Character[] allPunctuation;

  // setType: 1 left or right, 2 left, 3 right, 4 no-break, 5 dot, 6 any set, 7 quote
  public static boolean isCharInSet(char ch, int setType)
  {
    // Each case only clears the starting true value on a miss, and an unknown setType falls to the
    // default, which gives false.
    boolean result = true;
    boolean fallback = false;
    switch (setType)
    {
    case 1:
      // fallback is never changed from false, so this case answers the same as isAnyPunctuation.
      result = (Arrays.binarySearch(leftPunctuation, ch) >= 0) || (Arrays.binarySearch(rightPunctuation, ch) >= 0) ? true : fallback;
      break;
    case 2:
      if (Arrays.binarySearch(leftPunctuation, ch) < 0)
        result = false;
      break;
    case 3:
      if (Arrays.binarySearch(rightPunctuation, ch) < 0)
        result = false;
      break;
    case 4:
      if (Arrays.binarySearch(noBreakPunctuation, ch) < 0)
        result = false;
      break;
    case 5:
      if (Arrays.binarySearch(dotPunctuation, ch) < 0)
        result = false;
      break;
    case 6:
      if (Arrays.binarySearch(allPunctuation, Character.valueOf(ch)) < 0)
        result = false;
      break;
    case 7:
      if (Arrays.binarySearch(quotePunctuation, ch) < 0)
        result = false;
      break;
    default:
      result = false;
      break;
    }
    return result;
  }

  public static boolean isLeftPunctuation(char ch)
  {
    return Arrays.binarySearch(leftPunctuation, ch) >= 0;
  }

  public static boolean isRightPunctuation(char ch)
  {
    return Arrays.binarySearch(rightPunctuation, ch) >= 0;
  }

  public static boolean isAnyPunctuation(char ch)
  {
    return (Arrays.binarySearch(leftPunctuation, ch) >= 0) || (Arrays.binarySearch(rightPunctuation, ch) >= 0);
  }

  public static boolean isRightOrSymbol(char ch)
  {
    return (Arrays.binarySearch(rightPunctuation, ch) >= 0) || (Arrays.binarySearch(symbolPunctuation, ch) >= 0);
  }

  public static boolean isOpeningBracket(char ch)
  {
    return Arrays.binarySearch(leftPunctuation, ch) >= 0;
  }

  public static boolean isAsciiLetter(char ch)
  {
    return (ch >= 'a') && (ch <= 'z') || ((ch >= 'A') && (ch <= 'Z'));
  }

  public static boolean isAsciiDigit(char ch)
  {
    return (ch >= '0') && (ch <= '9');
  }

  public static boolean isBreakForbidden(char first, char second)
  {
    // A break is refused when the first character is in the no-break set or the second is in the
    // dot set.
    return (isCharInSet(first, 4)) || (isCharInSet(second, 5));
  }

  public static boolean isSameCharType(char first, char second)
  {
    return ((isAsciiLetter(first)) && (isAsciiLetter(second))) || ((isAsciiDigit(first)) && (isAsciiDigit(second)));
  }

  public static boolean isLineBreakAllowed(char first, char second)
  {
    // Result stays false unless one rule matches: right punctuation followed by bracket
    // punctuation or by one of the listed CJK comma, stop, semicolon or colon; two left
    // punctuation marks; semicolon or colon followed by left punctuation; or one of the three CJK
    // comma or stop characters followed by bracket punctuation.
    boolean result = false;
    if (isRightPunctuation(first))
    {
      if ((isAnyPunctuation(second)) || ('\u3001' == second) || ('\uff0c' == second) || ('\u3002' == second) || (second == '\uff1b') || (second == '\uff1a'))
        result = true;
    }
    else if ((isLeftPunctuation(first)) && (isLeftPunctuation(second)))
      result = true;
    else if (('\u3001' != first) && ('\uff0c' != first) && ('\u3002' != first))
    {
      // This branch is reached only when first is none of the three characters above; those three
      // fall to the final else.
      if (((first == '\uff1b') || (first == '\uff1a')) && (isLeftPunctuation(second)))
        result = true;
    }
    else if (isAnyPunctuation(second))
      result = true;
    return result;
  }

  public static float measureChar(char ch, TextPaint paint)
  {
    // Characters above Latin-1, except curly quotes and the ellipsis, all get the width of the
    // same fixed string. Every other character is measured on its own.
    return (ch > '\u00ff') && (ch != '\u201c') && (ch != '\u201d') && (ch != '\u2018') && (ch != '\u2019') && (ch != '\u2026')
        ? paint.measureText("") : paint.measureText(new char[] { ch }, 0, 1);
  }

  // sort the sets for binary search and build the combined set
  static
  {
    // binarySearch needs sorted arrays, so these sorts must run before any lookup can give a
    // correct answer.
    Arrays.sort(leftPunctuation);
    Arrays.sort(rightPunctuation);
    Arrays.sort(noBreakPunctuation);
    Arrays.sort(dotPunctuation);
    Arrays.sort(quotePunctuation);
    Arrays.sort(symbolPunctuation);
    ArrayList combined = new ArrayList();
    char[][] sets = new char[5][];
    sets[0] = leftPunctuation;
    sets[1] = rightPunctuation;
    sets[2] = noBreakPunctuation;
    sets[3] = dotPunctuation;
    sets[4] = quotePunctuation;
    int setCount = sets.length;
    for (int j = 0; j < setCount; j++)
    {
      char[] set = sets[j];
      int k = set.length;
      for (int m = 0; m < k; m++)
      {
        char c = set[m];
        // The containment check skips a character that appears in more than one set, so
        // allPunctuation holds no duplicates.
        if (!combined.contains(Character.valueOf(c)))
          combined.add(Character.valueOf(c));
      }
    }
    allPunctuation = new Character[combined.size()];
    allPunctuation = (Character[])combined.toArray(allPunctuation);
    // The list is in set-then-source order, so it has to be sorted again before it can be binary
    // searched.
    Arrays.sort(allPunctuation);
  }
}

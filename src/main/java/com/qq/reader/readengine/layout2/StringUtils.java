/*
 * String helpers for reader text. They trim a line of ASCII and ideographic spaces, optionally cut
 * it at its last carriage return, and unwrap a "[(...)]" wrapper. They also extract file names
 * without extensions and strip spaces or line breaks from text.
 */
package com.qq.reader.readengine.layout2;

public class StringUtils
{
  public static String trimLine(String text, boolean cutAtLineEnd)
  {
    if ((text == null) || (text.trim().length() == 0))
      return "";
    char c = text.charAt(0);
    int i = 0;
    // 12288 is U+3000, the ideographic space.
    while ((c == ' ') || (c == 12288))
    {
      i++;
      if (i >= text.length())
        break;
      c = text.charAt(i);
    }
    int k;
    if (cutAtLineEnd)
    {
      k = text.length() - 1;
      // Scans back to the last '\r' and cuts there; for example, "ab\rcd" keeps "ab". When there
      // is no '\r', the whole string is kept.
      for (char c1 = text.charAt(k); c1 != '\r'; c1 = text.charAt(k))
      {
        if (k <= 0)
        {
          k = text.length();
          break;
        }
        k--;
      }
    }
    else
      k = text.length();
    text = text.substring(i, k).trim();
    int m = text.length();
    // For example, "[(Title)]" becomes "Title".
    if ((text.startsWith("[(")) && (text.endsWith(")]")))
      text = text.substring(2, m - 2);
    return text;
  }

  public static String removeExtension(String name)
  {
    if (name != null)
    {
      // Only the last dot counts, so "a.b.txt" becomes "a.b".
      int i = name.lastIndexOf(".");
      if (i != -1)
        name = name.substring(0, i);
    }
    else
      name = null;
    return name;
  }

  public static String getFileNameWithoutExtension(String path)
  {
    String result = null;
    try
    {
      // Keeps the text after the last '/'. A null path throws, and the error is caught, so the
      // method returns null.
      String str = path.substring(1 + path.lastIndexOf("/"), path.length());
      if (str != null)
        result = removeExtension(str);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  public static String stripSpaces(String text, boolean keepLineBreaks)
  {
    String str = text.replaceAll(" ", "").replaceAll("", "");
    // Replacement makes a single pass, so "\n\n\n" becomes "\n\n", not "\n". Without
    // keepLineBreaks, every line break is removed.
    if (keepLineBreaks)
      return str.replaceAll("\r\n\r\n", "\r\n").replaceAll("\n\n", "\n");
    return str.replaceAll("\r\n\r\n", "").replaceAll("\r\n", "").replaceAll("\n\n", "").replaceAll("\n", "");
  }
}

/*
 * Turns a string with bracket tags such as [color=...], [size=...], [b], [url=...], [img] and
 * [bookid] into a list of styled text runs. parse walks the characters once, keeping raw text in
 * one CharStack and open '[' marks in another. Each time a ']' closes a '[', classifyTag names the
 * tag. The pending text is then cut off as a RichTextItem carrying the style in force before the
 * tag, and the style variables change. Unknown tags and repeated opening tags stay in the text as
 * literal characters.
 */
package com.qq.reader.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本解析器
 */
public class RichTextParser {

    /**
     * 返回标签对应的类型编号，不支持的标签返回-1
     */
    private static int classifyTag(String tagStr) {
        // Codes are 1 color, 2 size, 3 b, 4 /color, 5 /size, 6 /b, 7 img, 8 /img, 9 url, 10 /url,
        // 11 bookid, 12 /bookid and -1 unknown. A tag starting with "url=" is 9 whatever its address
        // holds. Any other tag containing "color" but not "/color" stays 1.
        int level = 1;
        // Order of checks matters: closing forms are tested before opening ones because "/size"
        // also contains "size". The length checks keep "b" and "/b" from matching longer tags such
        // as "bookid" and "/bookid".
        if (tagStr.startsWith("url=")) {
            level = 9;
        } else if (tagStr.contains("/color")) {
            level = 4;
        } else if (tagStr.contains("/size")) {
            level = 5;
        } else if (tagStr.contains("/b") && tagStr.length() == 2) {
            level = 6;
        } else if (tagStr.contains("/url")) {
            level = 10;
        } else if (tagStr.contains("/img")) {
            level = 8;
        } else if (tagStr.contains("/bookid")) {
            level = 12;
        } else if (!tagStr.contains("color")) {
            if (tagStr.contains("size")) {
                level = 2;
            } else if (tagStr.contains("b") && tagStr.length() == 1) {
                level = 3;
            } else if (tagStr.contains("url")) {
                level = 9;
            } else if (tagStr.contains("img")) {
                level = 7;
            } else if (tagStr.contains("bookid")) {
                level = 11;
            } else {
                level = -1;
            }
        }
        return level;
    }

    /**
     * 解析富文本字符串
     */
    public static List<RichTextItem> parse(String content) {
        // Example: "ab[b]cd[/b]" gives two items, "ab" not bold and then "cd" bold.
        char[] charArray = content.toCharArray();
        // tmpStack holds pending text plus any '[' not yet closed, while tagStack only records
        // open '[' marks, so a ']' with no '[' before it stays literal.
        CharStack tmpStack = new CharStack();
        CharStack tagStack = new CharStack();
        List<RichTextItem> richTextItemList = new ArrayList<>();

        // Style state: 0, false and "" mean unset; the current values are copied into each item at
        // the moment it is flushed.
        int textColor = 0;
        boolean isBold = false;
        int textSize = 0;
        String url = "";
        int type = 0;

        for (char ch : charArray) {
            // '[' goes onto both stacks: tmpStack keeps it so the tag body can be found by
            // scanning back, and so it survives as text if the tag is not recognised.
            if (ch == '[') {
                tagStack.append(ch);
                tmpStack.append(ch);
                continue;
            }
            if (ch == ']') {
                if (tagStack.peek() == '[') {
                    StringBuilder tmpBuilder = new StringBuilder();
                    // Pops the tag body back to the nearest '[' and rebuilds it in order with
                    // insert(0); the '[' itself stays on tmpStack for the case branches to remove
                    // or keep.
                    while (!tmpStack.isEmpty()) {
                        char tmpCh = tmpStack.peek();
                        if (tmpCh == '[') {
                            break;
                        }
                        tmpBuilder.insert(0, tmpStack.pop());
                    }
                    int tagLevel = classifyTag(tmpBuilder.toString());
                    switch (tagLevel) {
                        // Unknown tag: the body and ']' go back after the '[' still on tmpStack,
                        // so the whole tag, for example "[abc]", stays in the text.
                        case -1:
                            tmpStack.appendString(tmpBuilder.toString());
                            tmpStack.append(ch);
                            break;
                        case 1:
                            // A color is taken only when none is active; a second [color=...]
                            // before [/color] is kept as literal text, so colors do not nest.
                            if (textColor == 0) {
                                // Removes the tag's own '[' so it does not end up in the flushed
                                // text.
                                tmpStack.pop();

                                // Text before the tag is emitted with the old style, then the new
                                // style applies to what follows.
                                if (tmpStack.length() > 0) {
                                    richTextItemList.add(createItem(tmpStack.toString(),
                                            textColor, textSize, type, isBold, url));
                                    tmpStack.clear();
                                }
                                // Each opening style tag also resets type to 0, so text after it
                                // is plain even inside [img] or [bookid].
                                type = 0;
                                // "color=#FF0000" minus its 6-character prefix gives "#FF0000";
                                // Color.parseColor throws IllegalArgumentException on a value it
                                // cannot read, which ends the whole parse.
                                textColor = Color.parseColor(tmpBuilder.substring(6));
                            } else {
                                tmpStack.appendString(tmpBuilder.toString());
                                tmpStack.append(ch);
                            }
                            break;
                        case 2:
                            if (textSize <= 0) {
                                tmpStack.pop();
                                if (tmpStack.length() > 0) {
                                    richTextItemList.add(createItem(tmpStack.toString(),
                                            textColor, textSize, type, isBold, url));
                                    tmpStack.clear();
                                }
                                type = 0;
                                // Drops the 5-character "size=" prefix and the last two
                                // characters: "size=14.5px" gives "14.5", truncated to 14. A
                                // non-number throws NumberFormatException.
                                textSize = (int) Double
                                        .parseDouble(tmpBuilder.substring(5, tmpBuilder.length() - 2));
                            } else {
                                tmpStack.appendString(tmpBuilder.toString());
                                tmpStack.append(ch);
                            }
                            break;
                        case 3:
                            if (!isBold) {
                                tmpStack.pop();
                                if (tmpStack.length() > 0) {
                                    richTextItemList.add(createItem(tmpStack.toString(),
                                            textColor, textSize, type, isBold, url));
                                    tmpStack.clear();
                                }
                                type = 0;
                                isBold = true;
                            } else {
                                tmpStack.appendString(tmpBuilder.toString());
                                tmpStack.append(ch);
                            }
                            break;
                        // Closing tags always flush and reset, even if no matching open tag came
                        // before; [/color] sets textColor back to 0.
                        case 4:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            textColor = 0;
                            break;
                        case 5:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            textSize = 0;
                            break;
                        case 6:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            isBold = false;
                            break;
                        // [img] and [bookid] only change type, to 1 and 2, without checking its
                        // current value; [/img] and [/bookid] put it back to 0.
                        case 7:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            type = 1;
                            break;
                        case 8:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            type = 0;
                            break;
                        case 9:
                            // As with color, a url is taken only when none is active; "url=" is 4
                            // characters, so "url=abc" stores "abc".
                            if (TextUtils.isEmpty(url)) {
                                tmpStack.pop();
                                if (tmpStack.length() > 0) {
                                    richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                    tmpStack.clear();
                                }
                                type = 0;
                                url = tmpBuilder.substring(4);
                            } else {
                                tmpStack.appendString(tmpBuilder.toString());
                                tmpStack.append(ch);
                            }
                            break;
                        case 10:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            url = "";
                            break;
                        case 11:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            type = 2;
                            break;
                        case 12:
                            tmpStack.pop();
                            if (tmpStack.length() > 0) {
                                richTextItemList.add(createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
                                tmpStack.clear();
                            }
                            type = 0;
                            break;
                    }
                    // The '[' on tagStack is consumed for every ']' that met one, whether or not
                    // the tag was recognised.
                    tagStack.pop();
                } else {
                    // A ']' with no open '[' is ordinary text.
                    tmpStack.append(ch);
                }
            } else {
                tmpStack.append(ch);
            }
        }
        // Leftover text after the last tag, including any unclosed "[...", becomes a final item
        // with the style still in force; an empty input gives an empty list.
        if (tmpStack.length() > 0) {
            richTextItemList.add(
                    createItem(tmpStack.toString(), textColor, textSize, type, isBold, url));
            tmpStack.clear();
        }
        return richTextItemList;
    }

    /**
     * Snapshots the current style into a new item; later changes to the parser's local variables
     * do not affect items already built.
     */
    private static RichTextItem createItem(String text, int textColor, int textSize, int type, boolean isBold, String url) {
        RichTextItem item = new RichTextItem();
        item.color = textColor;
        item.textSize = textSize;
        item.text = text;
        item.bold = isBold;
        item.url = url;
        item.type = type;

        return item;
    }

    /**
     * One run of text with the style active when it was cut: color 0, textSize 0 and url "" mean
     * no tag set them, and type is 0 for plain text, 1 after [img] and 2 after [bookid].
     */
    public static class RichTextItem {
        public int color;
        public int textSize;
        public String text;
        public boolean bold;
        public String url;
        public int type;

        @Override
        public String toString() {
            return "RichTextItem{" +
                    "color=" + color +
                    ", textSize=" + textSize +
                    ", isBold=" + bold +
                    ", text='" + text + '\'' +
                    ", url='" + url + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    /**
     * A StringBuilder used as a character stack whose top is its last character.
     */
    private static class CharStack {

        final StringBuilder buffer;

        public CharStack() {
            buffer = new StringBuilder();
        }

        public void append(char ch) {
            buffer.append(ch);
        }

        /**
         * Requires a non-empty buffer; on an empty one charAt(-1) throws
         * StringIndexOutOfBoundsException.
         */
        public char pop() {
            int idx = buffer.length() - 1;
            char ch = buffer.charAt(idx);
            buffer.setLength(idx);
            return ch;
        }

        public void clear() {
            buffer.setLength(0);
        }

        public int length() {
            return buffer.length();
        }

        /**
         * Returns char 0 when empty instead of throwing, so parse can compare the result with '['
         * without checking for emptiness first.
         */
        public char peek() {
            int idx = buffer.length() - 1;
            if (idx >= 0) {
                return buffer.charAt(idx);
            }
            return (char) 0;
        }

        public void appendString(String str) {
            buffer.append(str);
        }

        public boolean isEmpty() {
            return buffer.length() == 0;
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    }
}

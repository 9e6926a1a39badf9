/*
 * Byte codes 0 to 4 for text element types, held in public static fields.
 */
package format.epub.common.text.model;

public class TextTypes {
    public static byte typeNone = 0;
    public static byte typeText = 1;
    public static byte typeImage = 2;
    public static byte typeTable = 3;
    public static byte typeLink = 4;
}

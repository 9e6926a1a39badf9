/*
 * Declares how a parser opens a file at a position, maps a position to an index and to the next or
 * previous position, and supplies a chapter lookup.
 */
package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.kernel.TextPosition;
import format.epub.common.bookmodel.ChapterLookup;

import java.io.FileNotFoundException;

public interface PositionNavigator {
    ChapterLookup getBookInfo();
    boolean openFileAt(String filePath, TextPosition startPosition) throws FileNotFoundException;
    int indexOf(TextPosition p);
	TextPosition getNextPosition(TextPosition p);
	TextPosition getPrevPosition(TextPosition p);
}

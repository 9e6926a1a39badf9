/*
 * Adds at most one AuthorSignatureLine to the parse state, only at chapter index 1 of a book with
 * tail info, a non-special path and an author sign, and only if no line is recorded yet under that
 * class's key. The line is inserted as segment 1, registered under its class name and returned
 * with insert index 1; in any other case the result is empty.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.line.AuthorSignatureLine;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.IBook;

import java.util.ArrayList;
import java.util.List;

public class AuthorSignatureLineBuilder extends NetBookProvider {

  @Override
  public PageElementResult createElement(ParseState parseState, TextPaint textPaint, int screenWidth, int screenHeight, int lineHeight, LayoutFlags layoutFlags) {
    PageElementResult pageElementResult = new PageElementResult();
    if (parseState.chapterIndex == 1 && parseState.subParser != null && parseState.subParser.getBookModel() != null) {
      IBook book = parseState.subParser.getBookModel();
      // Missing tail info or a special book path ends here with an empty result.
      if (book.getBookTailInfo() == null || BookFileUtils.isSpecialPath(parseState.subParser.getBookModel().getBookPath())) {
        return pageElementResult;
      }
      List<PageLine> linesByKey = parseState.getLinesByKey(AuthorSignatureLine.class.getName());
      // The keyed lookup guards against duplicates: a repeat call on the same parse state finds
      // the stored line and adds nothing.
      if ((linesByKey == null || linesByKey.size() <= 0) && book.getAuthorSign() != null) {
        AuthorSignatureLine authorSignatureLine = new AuthorSignatureLine("");
        // The line has empty text, so it gets a single zero offset pair, three zero low values and
        // two zero timestamps.
        authorSignatureLine.setColorHigh(new float[]{0.0f, 0.0f});
        authorSignatureLine.setColorLow(new float[]{0.0f, 0.0f, 0.0f});
        authorSignatureLine.setTimestamps(new long[]{0, 0});
        List<PageLine> lines = new ArrayList<>();
        lines.add(authorSignatureLine);
        // Insertion and key registration belong together; without the key, the next call would
        // insert a second line.
        parseState.insertSegment(1, lines);
        parseState.addLineByKey(AuthorSignatureLine.class.getName(), authorSignatureLine);
        pageElementResult.addElement(authorSignatureLine);
        pageElementResult.setInsertIndex(1);
      }
    }
    return pageElementResult;
  }
}

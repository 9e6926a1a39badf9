/*
 * A fixed-height page line that carries the chapter whose author book recommendation it shows; the
 * builder attaches the chapter after inserting the line.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.kernel.PageLine;

public class AuthorRecBookLine extends PageLine {
	private OnlineChapter chapter;
	
	public OnlineChapter getChapter() {
		return chapter;
	}

	public void setChapter(OnlineChapter chapter) {
		this.chapter = chapter;
	}

	@Override
	public String getModeLabel() {
        return "QTextAuthorRecBookLine";
    }

	public AuthorRecBookLine(String localText) {
        super(localText);
        setMode(112);
        // The int cast drops the fraction, so a 120.6px dimension gives a spacing of 120.0.
        setLineSpace((float) (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.readerpage_chapter_author_rec_book_line_height));
    }	
}

/*
 * A page line for a chapter's interactive block, holding that chapter and an enabled flag that
 * starts false.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.kernel.PageLine;

public class InteractiveLine extends PageLine {
	private OnlineChapter chapter;
	private boolean interactiveEnabled = false;
	
	public OnlineChapter getChapter() {
		return chapter;
	}

	public void setChapter(OnlineChapter chapter) {
		this.chapter = chapter;
	}
	
	public boolean getInteractiveEnabled(){
		return interactiveEnabled;
	}
	
	public void setInteractiveEnabled(boolean enabled){
		this.interactiveEnabled = enabled;
	}

	public InteractiveLine(String localText) {
        super(localText);
        setMode(106);
        // The line height is fixed at 80, and the text size slot is filled from the interactive
        // block's top-margin dimension.
        setLineHeight(80);
        setTextSize(ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.readerpage_chapter_interactive_line_margintop));
    }	
}

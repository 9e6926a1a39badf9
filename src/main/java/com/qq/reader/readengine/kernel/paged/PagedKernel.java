/*
 * Read engine that hands layout and page work to a PageController, which also serves as its layout
 * and feeds the TTS starter. Loading a position passes it to the controller. Unless isHand_buy_on
 * is set, the chapter is then reloaded: load from start 0, refresh or reload the page, optionally
 * reset, and flag the controller as reloading. Progress text and page totals depend on the book's
 * read type and parser class.
 */
package com.qq.reader.readengine.kernel.paged;

import com.qq.reader.framework.mark.Mark;
import com.qq.reader.plugin.tts.FileDataStarter;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.fileparse.TxtParser;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.page.BasePageDrawer;

import java.io.IOException;

public class PagedKernel extends BaseReadEngine {

	PageController controller = null;

	public PagedKernel() {
		controller = new PageController();
		layout = controller;
		// The TTS starter is built on the layout just assigned, so it must follow that assignment.
		ttsPlayer = new FileDataStarter(layout);
	}
	
	
	public void loadChapter(BaseFileParser book, int start, boolean last) {
		controller.loadChapter(book, start, last);
	}

	public void updatePage(boolean last, boolean reload) {
		// 非重新加载且已就绪、未忙碌时刷新当前页 , 否则重新加载
		if (!reload && controller.isReady() && !controller.isBusy()) {
			controller.refreshPage(last);
		} else {
			controller.reloadPage(last);
		}
	}

	@Override
	public void setDisplayInfo(BasePageDrawer drawer) {
		this.displayInfo = drawer;
		controller.setPageDrawer(drawer);
	}

	@Override
	public int getChapterCount() {
		return controller.getChapterCount();
	}


	protected void reset() {
		controller.reset();
		
	}


	@Override
	public boolean hasContent() {
		return controller.hasContent();
	}

	@Override
	public Mark getMarkAt(int pos) {
		return controller.getMark(pos);
	}

	/**
	 * Never jumps; reports false.
	 */
	@Override
	public boolean jumpToMark(Mark mark) {

		return false;
	}

	@Override
	public Double getProgress() {
		return controller.getProgress();
	}

	@Override
	public long getTotalLength() {
		return controller.getTotalLength();
	}

	@Override
	public boolean loadPosition(TextPosition textPosition, boolean updateStack,
			boolean isAuto_buy_on, boolean isHand_buy_on) throws IOException {
		boolean loadResult;
		// Without isHand_buy_on, the chapter is reloaded after loading, with isAuto_buy_on as the
		// paint flag. With it, the position is first set on the controller and no reload happens.
		if (!isHand_buy_on) {
			loadResult = controller.loadPosition(textPosition, updateStack);
			reloadChapter(isAuto_buy_on, true, true);
		}else{
			controller.setPosition(textPosition);
			loadResult = controller.loadPosition(textPosition, updateStack);
		}
		return loadResult;
	}

	@Override
	public void reloadChapter(boolean paint_flag, boolean is_repeat_book, boolean is_updateStack) {
		// Loads from start 0 with last true. A true paint_flag then resets the controller after
		// the page update.
		loadChapter(book, 0, true);
		updatePage(is_repeat_book, is_updateStack);
		if(paint_flag){
			this.reset();
		}
		controller.setReloading(true);
	}
	
	@Override
	public final String getPageProgressText() {
		// Books with read type 1 and TxtParser books get no progress text; other books use the
		// base text.
		if(book != null && book.getBookModel() != null &&  book.getBookModel().getReadType() == 1){
			return "";
		}
		if(book instanceof TxtParser){
			return "";
		}
		return super.getPageProgressText();
	}
	
	@Override
	public int getPageTotal() {
		// Read type 0 gives 2; every other case gives 1, including a null book or book model.
		if(book != null && book.getBookModel() != null &&  book.getBookModel().getReadType() == 0){
			return 2;
		}
		return 1;
	}

}

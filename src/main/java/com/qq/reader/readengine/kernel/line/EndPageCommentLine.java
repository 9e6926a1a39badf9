/*
 * Describes the comment layer placed at a chapter's end, and holds the chapter, the book info and
 * the comment-enabled and hide-title flags set on it. The static heights are read from application
 * resources once, when the class loads, so the application must exist by then. Builders find this
 * line and insert author and ad text just above it.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.model.BookInfo;

public class EndPageCommentLine extends PageLine {
	public static final int discussCountHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_discusscount_height);
	/**
	 * Each layer height adds its own dimension to discussCountHeight; with 40px and a 100px popup
	 * dimension, popupHeight is 140.
	 */
	public static final int popupHeight = discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_popup_height);
	public static final int questionHeight = discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_question_height);
	public static final int authorHeight = discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_author_height);
	public static final int rewardHeight = discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.readerpage_chapter_comment_reward_height);
	private BookInfo bookInfo;
    private OnlineChapter chapter;
    private boolean commentEnabled;
    private boolean hideTitle = false;
    public OnlineChapter getChapter() {
		return chapter;
	}

	public EndPageCommentLine(String localText) {
        super(localText);
        setMode(105);
        // The text size slot carries the comment line's top-margin dimension.
        setTextSize(ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.readerpage_chapter_comment_line_margintop));
    }

	public void setChapter(OnlineChapter chapter) {
		this.chapter = chapter;
	}

	public void setCommentEnabled(boolean commentEnabled) {
		this.commentEnabled = commentEnabled;
	}

	public void setHideTitle(boolean hideTitle) {
		this.hideTitle = hideTitle;
	}

	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}
}

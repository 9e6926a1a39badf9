/*
 * A page line that reserves room for a chapter ad and keeps the ad item plus a pair of position
 * values, which setPosition sets together; setAdv picks the line spacing from the ad's show type
 * and type before storing the item.
 */
package com.qq.reader.readengine.kernel.line;

import android.content.res.Resources;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.readengine.kernel.PageLine;

public class AdvLine extends PageLine {
	private long chapterOffset;
	private int pageIndex;
    private AdvItem adv;
    
    public AdvItem getAdv() {
		return adv;
	}

	public void setAdv(AdvItem adv) {
		Resources resources = ReaderApplication.getApplicationImp().getResources();
		// Show type 1 takes the same height dimension as AuthorRecBookLine; otherwise "1".equals
		// sends a null or any other type to the image-ad height.
		if (adv.getShowType() == 1) {
			//书单推广
			setLineSpace(resources.getDimension(R.dimen.readerpage_chapter_author_rec_book_line_height));
		} else {
			setTextSize(resources.getDimension(R.dimen.readerpage_chapter_adv_line_margintop));
			if ("1".equals(adv.getType())) {
				//文字广告
				setLineSpace(resources.getDimension(R.dimen.readerpage_chapter_text_adv_line_height));
			} else {
				//图片广告
				setLineSpace(resources.getDimension(R.dimen.readerpage_chapter_image_adv_line_height));
			}
		}
		this.adv = adv;
	}

	public long getChapterOffset() {
		return chapterOffset;
	}

	public int getPageIndex() {
		return pageIndex;
	}
	
	public void setPosition(long chapterOffset, int pageIndex) {
		this.chapterOffset = chapterOffset;
		this.pageIndex = pageIndex;
	}
	
    public AdvLine(String localText) {
        super(localText);
        setMode(104);
    }
}

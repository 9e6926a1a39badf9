/*
 * Adds a comic to the local bookshelf when no mark with its id exists yet. It fills a
 * ComicBookMark from the ComicDetail and saves it, then saves a matching OnlineTag carrying the
 * chapter count. After that it queues a cloud state query through CloudBookRequests and shows a
 * success toast. An existing mark only yields an "already on shelf" toast.
 */
package com.qq.reader.module.comic.utils;

import android.content.Context;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.cloud.CloudBookmark;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.comic.entity.ComicDetail;
import com.qq.reader.module.comic.mark.ComicBookMark;
import com.qq.reader.view.CustomToast;

import java.text.SimpleDateFormat;

/***
 *动漫加入书架
 */

public class ComicBookshelfHelper {


	public static void addComicToBookshelf(Context context, ComicDetail detail){
    	if(detail != null){
    		try {
    			// The comic id doubles as the mark id, so this lookup is what prevents duplicate
    			// shelf entries.
    			if (MarkDbHandler.getInstance().findMarkById(String.valueOf(detail.getCid())) == null) {

    				String bookId = detail.getCid();
    				String bookName = detail.getTitle();

    				// The id is parsed as a long here, before anything is saved. A non-numeric id
    				// throws NumberFormatException at this point, which the catch below absorbs,
    				// so nothing is stored and no toast appears.
    				Mark mark = new ComicBookMark(Long.parseLong(bookId),bookName);

    				mark.setBookId(Long.parseLong(bookId));
    				mark.setBookName(bookName);
    				mark.setAuthor(detail.getAuthor());

    				mark.setHasNewContent(false);
    				mark.setId(bookId);
    				mark.setLastRead(true);
    				mark.setTotalChapterCount(detail.sectionCount);
    				mark.setCoverUrl(DisplayUtils.getCoverUrl(Long.parseLong(bookId)));
    				mark.setOperateTime(System.currentTimeMillis());

    				// End times are stored on the mark as text in this pattern, not as raw
    				// numbers.
    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    				mark.setLimitFreeEndTime(format.format(detail.getDisInfo().getDisEnd()));
    				mark.setDiscount(detail.getDisInfo().getDiscount());

    				// A zero monthly end time is stored as an empty string. With no monthly info
    				// at all, the VIP end time is left unset.
    				if(detail.getMonthInfo() != null){
    					if(detail.getMonthInfo().getMonthlyEnd() != 0) {
    						mark.setVipEndTime(format.format(detail.getMonthInfo().getMonthlyEnd()));
    					} else {
    						mark.setVipEndTime("");
    					}
    				}

    				MarkDbHandler.getInstance().saveMark(mark, false);

    				// Only the chapter count is copied from the mark onto the tag; the other
    				// fields start empty or at 0.
    				OnlineTag tag = new OnlineTag(bookId, "", 0l);
    				tag.setTotalChapterCount(mark.getTotalChapterCount());
    				OnlineTagDao.getInstance().saveTag(tag);

    				CloudBookmark cloudBook = new CloudBookmark(Long.parseLong(bookId), 0l, 3);
    				cloudBook.setBookId(Long.parseLong(bookId));
    				cloudBook.setFileName(bookName);

    				CloudBookRequests.requestBookState(cloudBook, null);
    				CustomToast.makeToast(context,context.getString(R.string.bookshelf_add_success),0).show();
    			} else {
    				CustomToast.makeToast(context,context.getString(R.string.bookshelf_had_book),0).show();
    			}
    		} catch (NumberFormatException e1) {
    			e1.printStackTrace();
    		}
    	}
    }
}

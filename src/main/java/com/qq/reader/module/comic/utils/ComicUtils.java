/*
 * Static helpers that join the reader's bookshelf, config and database to the comic module's
 * service. Reading progress is saved and loaded through the manager that getComicManager takes
 * from the service that getComicHandle obtains, loading the module when needed. addToBookshelf
 * writes a shelf mark, an online tag and a cloud state request only when the book is not already
 * on the shelf. parseTriple splits pipe-separated values.
 */
package com.qq.reader.module.comic.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.cloud.CloudBookmark;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.comic.ComicModuleConfig;
import com.qq.reader.module.comic.entity.ComicShelfInfo;
import com.qq.reader.module.comic.mark.ComicBookMark;
import com.qq.reader.view.CustomToast;
import com.torratro.core.BarrageDataService;
import com.torratro.entity.ComicProgressEntity;
import com.torratro.manager.AppManager;
import com.torratro.manager.TorraTroManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 漫画工具类
 */
public class ComicUtils {
	
	/**
	 * Reuses the stored progress for this comic id, or makes a new entity. It overwrites the
	 * account, ids, indexes, offset and chapter name, then saves. It does nothing for a null mark
	 * or when no service can be obtained.
	 */
	public static void saveBookMark(ComicBookMark readChapterInfo) {
		if(readChapterInfo==null) {
			return;
		}
		BarrageDataService mComicHandle = getComicHandle();
		if(mComicHandle==null) {			
			return;
		}
		TorraTroManager manager = getComicManager(mComicHandle);
		ComicProgressEntity bookMark = findEntity(String.valueOf(readChapterInfo.getCid()));
		
		
		if(bookMark == null){
			bookMark = new ComicProgressEntity();
		}
		bookMark.account = mComicHandle.getAccount();
		bookMark.comicId = String.valueOf(readChapterInfo.getCid());
		
		bookMark.sectionId = String.valueOf(readChapterInfo.getSectionId());
		bookMark.sectionIndex = readChapterInfo.getSectionIndex();
		bookMark.picId = String.valueOf(readChapterInfo.getPicId());
		bookMark.picIndex = readChapterInfo.getPicIndex();
		
		bookMark.picOffset = readChapterInfo.getPicOffset();
		bookMark.lastReadChapterName = readChapterInfo.getLastReadChapterName();
		
		manager.saveReadProgress(bookMark);
	}
	
	/**
	 * Loads the module on every call before fetching the service. Any failure, such as a null
	 * service or manager, is caught and gives null, the same as having no record.
	 */
	public static ComicProgressEntity findEntity(String cid) {
		ComicProgressEntity ret = null;
		try {
			if(ComicModuleConfig.getInstance().loadModule(ReaderApplication.getApplicationImp())) {
				
				BarrageDataService mComicHandle = AppManager.getInstance().getService();
				TorraTroManager manager = ComicUtils.getComicManager(mComicHandle);			
			
		    	ret = manager.findReadProgress(mComicHandle.getAccount(), cid);
				
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean containsInConfig(Context ctx,String data) {
		boolean ret = false;
		String localStr = AppConfig.AppConfigPrefs.getComicConfig(ctx);
		if(!TextUtils.isEmpty(localStr)) {
			// This is a plain substring test, not a match on whole entries. A config of "12,345"
			// contains "34" and returns true. An empty config always returns false.
			ret = localStr.contains(data);
		}
		return ret;
	}
	
	
	
	/**
	 * Returns true only when a new mark was written. It returns false for a null shelfInfo, for a
	 * book already on the shelf, or for a non-numeric book id. The id is parsed before any write,
	 * so a bad id writes nothing and shows no toast.
	 */
	public static boolean addToBookshelf(Context ctx,ComicShelfInfo shelfInfo,boolean showToast) {
		String str = "";
		boolean ret = false;
		try{
			if(shelfInfo!=null) {
				boolean added;
				//本地书架是否已经有了，有了，就不需要加了
				if(MarkDbHandler.getInstance().getMarkById(String.valueOf(shelfInfo.getBookId()))==null) {
					String bid = shelfInfo.getBookId();
					String bname = shelfInfo.getBookTitle();
					Mark cbook = new ComicBookMark(Long.parseLong(bid), bname);
	    			cbook.setBookId(Long.parseLong(bid));
	    			cbook.setBookName(bname);
	    			cbook.setAuthor(shelfInfo.getBookAuthor());
	    			cbook.setHasNewContent(false);
	    			cbook.setId(bid);
	    			cbook.setLastRead(true);
	    			cbook.setTotalChapterCount(shelfInfo.getSectionCount());
	    			cbook.setCoverUrl(DisplayUtils.getCoverUrl(Long.parseLong(bid)));
	    			cbook.setOperateTime(System.currentTimeMillis());
	    			// 设置vip限免时间
	    			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			// A zero update time means no limit-free window is set. Otherwise the discount
	    			// is set to the section count.
	    			if(shelfInfo.getUpdateTime()!=0) {						
						cbook.setLimitFreeEndTime(formatter.format(Long.valueOf(shelfInfo.getUpdateTime())));
						cbook.setDiscount(shelfInfo.getSectionCount());
					}
					
					// 设置vip结束时间
					if(shelfInfo.getMonthEnd() != 0) {
						cbook.setVipEndTime(formatter.format(Long.valueOf(shelfInfo.getMonthEnd())));
					} else {
						cbook.setVipEndTime("");
					}
	    			
					MarkDbHandler.getInstance().addMark(cbook, false);
					OnlineTag onlineTag = new OnlineTag(bid, "", 0L);
					onlineTag.setTagStatus(3);			
					onlineTag.setChapterCount(cbook.getTotalChapterCount());
					OnlineTagDao.getInstance().saveTag(onlineTag);
					
					
					CloudBookmark cbs = new CloudBookmark(Long.parseLong(bid), 0L, 3);
					cbs.setBookId(Long.parseLong(bid));
					cbs.setFileName(bname);
					CloudBookRequests.requestBookState(cbs, null);
					
					str = ctx.getString(R.string.bookshelf_add_success);
					added = true;
				} else {
					str = ctx.getString(R.string.bookshelf_had_book);
					added = false;
				}
				if (showToast) CustomToast.makeToast(ctx, str, Toast.LENGTH_SHORT).show();
				ret = added;
			}
			
		}catch(NumberFormatException exception){
			exception.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 读取书籍的阅读位置，没有记录时返回null
	 */
	public static ComicBookMark loadBookMark(long cid) {
		int sectionIndex = 0;
		int picIndex = 0;
		ComicBookMark cbook = new ComicBookMark(cid);
		ComicProgressEntity entity = findEntity(String.valueOf(cid));
		if(entity!=null) {
			cbook.setSectionId(Long.parseLong(entity.getSectionId()));
			sectionIndex = entity.getSectionIndex()>0?entity.getSectionIndex():0;
			picIndex = entity.getPicIndex()>0?entity.getPicIndex():0;
			cbook.setSectionIndex(sectionIndex);
			cbook.setPicId(Long.parseLong(entity.getPicId()));
			cbook.setPicIndex(picIndex);
			cbook.setPicOffset(entity.getPicOffset());			
			
			return cbook;
		}
		return null;		
	}
	
	/**解析由“|”分割的三元组数据，空数据替换为0，不是三段时返回null
	 */
	static 	public String[] parseTriple(String data) {
		String[] split = null;
		if(!TextUtils.isEmpty(data)) {
			String[] parts = data.split("\\|");
			if(parts.length==3) {
				for(int i = 0;i<parts.length;i++) {
					if(TextUtils.isEmpty(parts[i])) {
						parts[i] = "0";
					}
				}
				split = parts;
			}
		}
		return split;
	}
	
	public static void updateFlag(long id, boolean hasUpdate) {
		try {
			// Any failure, including a null service, is printed and ignored, so the flag may
			// silently stay unchanged.
			getComicManager(getComicHandle()).setUpdateFlag(String.valueOf(id), hasUpdate);
		} catch(Exception ex) {
			ex.printStackTrace();
			
		}
	}
	
	public static void updateSections(String cid, List<String> sections) {
		try{
			getComicManager(getComicHandle()).updateSections(cid, sections);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Casts whatever getManager(1) returns. A null service throws NullPointerException, which
	 * updateFlag, updateSections and findEntity catch.
	 */
	public static TorraTroManager getComicManager(BarrageDataService p) {
	    return ((TorraTroManager) p.getManager(1));
	}
	
	/**
	 * Asks for the running service first and loads the module only when it is missing. The result
	 * can still be null if loading fails.
	 */
	public static BarrageDataService getComicHandle() {
		BarrageDataService ret = AppManager.getInstance().getService();
		if(ret==null) {
			if(ComicModuleConfig.getInstance().loadModule(ReaderApplication.getApplicationImp())) {
				ret = AppManager.getInstance().getService();
			}
		}
		return ret;
	}
}

/*
 * Buys comic chapters through a pay task and, once a purchase succeeds and the host download
 * activity is ready, turns the held section list into chapter records sorted by numeric section id
 * and posts them to the comic download queue. The listener and section list are set through the
 * setters before the pay callback or a direct call reaches checkAndDownload. A download starts
 * only on Wi-Fi or after the activity records the user's confirmation. The shelf add and the
 * load-start notice go through the listener, which is cleared afterwards so they happen once per
 * listener.
 */
package com.qq.reader.module.comic.utils;

import android.content.Context;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.comic.activity.NativeBookStoreComicDownloadActivity;
import com.qq.reader.module.comic.shelf.ComicShelfListener;
import com.qq.reader.module.comic.entity.ComicSectionInfo;
import com.qq.reader.module.comic.entity.ComicShelfInfo;
import com.qq.reader.module.comic.task.SectionPayTask;
import com.torratro.core.ComicDownloadTask;
import com.torratro.core.ComicTaskScheduler;
import com.torratro.downloader.ComicDownloader;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicPayResult;
import com.torratro.entity.ComicResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 处理漫画章节购买和下载逻辑
 */
public class ComicSectionDownloader {
	private ComicShelfListener listener;
	private NativeBookStoreComicDownloadActivity activity;
	private List<ComicSectionInfo> sectionList;
	private Context context;

	
	/**
	 * On code 0 the listener gets the paid data and then checkAndDownload runs. Any other code
	 * reports failure with the server's code and message. A null reply is reported as code -1 with
	 * an empty message. Exceptions thrown inside, including those from the listener or sorting,
	 * are printed and swallowed.
	 */
	private SectionPayTask.SectionPayCallback payCallback = new SectionPayTask.SectionPayCallback() {

		@Override
		public void onPayResult(ComicResponse<ComicPayResult> result) {
			try {
				if(result!=null) {
					ComicPayResult data = result.data;
					if(result.code==0) {
						if(listener!=null) {
							listener.onComicClick(data);
						}
						//支付成功后尝试开始下载
						checkAndDownload();
        			} else if(listener!=null) {
        				listener.onComicFailed(data, result.code, result.msg);
        			}
				} else if(listener!=null) {
					listener.onComicFailed(null, -1, "");
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
	};
	
	/**
	 * activity is set only when the context is the comic download activity, and buySection and
	 * checkAndDownload call methods on it, so they expect that context.
	 */
	public ComicSectionDownloader(Context context) {
		this.context = context;
		if(this.context instanceof NativeBookStoreComicDownloadActivity) {
			activity = (NativeBookStoreComicDownloadActivity) this.context;
		}
	}
	
	/**
	 * 购买章节
	 */
	public void buySection(String comicId, List<String> sections,int price,int payMode,SectionPayTask.SectionPayCallback sectionPayCallback) {
		if(!activity.isActive()) {
			return;
		}
		
		// Results go to the field payCallback, so a successful purchase leads straight into
		// checkAndDownload.
		ReaderProtocolJSONTask protocolJSONTask = new SectionPayTask(comicId, sections, price, payMode, payCallback);
		// The parameter is joined with "&", so the task's URL is expected to already carry a query
		// string.
		protocolJSONTask.setUrl(protocolJSONTask.getUrl()+"&buyEntry=2");
		TaskScheduler.getInstance().addTask(protocolJSONTask);
	}
	
	
	/**
	 * 条件满足时开始下载章节并加入书架
	 */
	public synchronized void checkAndDownload() {
		if(!activity.isActive()) {
			return;
		}
		if(!activity.isReadyToDownload()) {
			return;
		}
    	
		boolean canDown = DisplayUtils.isWifi(context);
		boolean startDown = activity.downloadConfirmed;
		
		// Either condition is enough. For example, on mobile data without confirmation, only
		// onShelfLoadEnd fires and nothing is downloaded.
		if(canDown||startDown) {
			convertAndSort(sectionList);
			if(listener!=null) {
        		ComicShelfInfo shelfInfo = listener.getShelfInfo();
        		if(shelfInfo!=null) {
        			ComicUtils.addToBookshelf(activity, shelfInfo, false);
        		}
        		listener.onShelfLoadStart(); 
        		// A later call still downloads, but it adds nothing to the shelf and notifies no
        		// one until setListener is called again. Pay results after this point are also not
        		// reported.
        		listener = null;
			}
        	
        } else {
        	if(listener!=null) {
        		listener.onShelfLoadEnd();
        	}
        }
	}
	
	/**
	 * 数据转化，按章节id排序后下载
	 * @param sections
	 */
	private void convertAndSort(List<ComicSectionInfo> sections) {
		
		// A null or empty section list leaves this empty and posts no download.
		final List<ChapterInfo> list = new ArrayList<ChapterInfo>();
		if(sections!=null&&!sections.isEmpty()) {
			for(ComicSectionInfo s:sections) {
				ChapterInfo info = new ChapterInfo();
				
				info.comicId = s.getComicId();
				info.sectionId = s.getSectionId();
				info.chapterName = s.getSectionName();
				info.chapterIndex = s.getSectionIndex();
				
				list.add(info);
			}
			
			Collections.sort(list, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					
					return compareChapters((ChapterInfo)lhs, (ChapterInfo)rhs);
				}					
				
	            // Ids are compared as longs, not as strings, so "9" sorts before "10". A
	            // non-numeric id throws NumberFormatException out of the sort, and nothing is
	            // posted.
	            private int compareChapters(ChapterInfo obj1, ChapterInfo obj2) {
	                long currentchaptid1 = Long.parseLong(obj1.sectionId);
	                long currentchaptid2 = Long.parseLong(obj2.sectionId);
	                int result = 0;
	                if (currentchaptid1 > currentchaptid2) {
	                    result = 1;
	                } else if (currentchaptid1 < currentchaptid2) {
	                    result = -1;
	                }
	                return result;
	            }
				
			});
			
			startDownload(list);
		}
	}


	private void startDownload(final List<ChapterInfo> list) {
    	// list is final so the anonymous task can capture it. The chapters reach the downloader
    	// only when the scheduler runs the task.
    	ComicDownloadTask task = new ComicDownloadTask() {
			
			@Override
			public void run() {
				//向下载队列添加多个章节
				ComicDownloader.getInstance().addChapters(list, false);
			}
		};
		ComicTaskScheduler.getInstance().post(task, 3, null, false);
    }
	
	public void setListener(ComicShelfListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list are seen by
	 * checkAndDownload.
	 */
	public void setSectionList(List<ComicSectionInfo> sectionList) {
		this.sectionList = sectionList;
	}
	
}

/*
 * Loads a native page's data, with its own cache rules when the page is a ParagraphCommentPage.
 * For such a page, loadData picks a cache file, either the page's own or, for a version 1 page
 * with a filter key, the one stored under that key. It then either schedules a
 * LoadDiskPageDataTask on that file or downloads the page. The page's enabled flag records whether
 * the filter-key cache was used, and data received over the connection clears it; other pages use
 * the base loader.
 */
package com.qq.reader.common.readertask.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.storage.disk.LoadDiskPageDataTask;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;
import com.qq.reader.module.readpage.business.paragraphcomment.page.ParagraphCommentPage;

import java.io.File;

public class ParagraphCommentLoadNativePageDataTask extends LoadNativePageDataTask {
    public ParagraphCommentLoadNativePageDataTask(Context context, BaseNativePage page) {
        super(context, page);
    }

    @Override
    protected void loadData() {
        if (this.mPage instanceof ParagraphCommentPage) {
            String filterKey = ((ParagraphCommentPage) this.mPage).getFilterKey();
            File cacheFile = NativePageLoader.getInstance().getCacheFile(this.mPage.getCacheKey());
            boolean enable = false;
            // Fall back to the cache stored under the filter key when the page's own cache is missing
            if ((cacheFile == null || !cacheFile.exists()) && (!TextUtils.isEmpty(filterKey))) {
                // Only version 1 pages take this fallback; for other versions cacheFile stays
                // missing and the page is downloaded.
                if (this.mPage.getVersion() == 1) {
                    cacheFile = NativePageLoader.getInstance().getCacheFile(filterKey);
                    enable = true;
                }
            }
            // A download also happens when the file exists but isUseCache() returns false.
            if (cacheFile == null || !cacheFile.exists() || !isUseCache()) {
                tryDownloadPage();
                return;
            }
            ((ParagraphCommentPage) this.mPage).setEnabled(enable);
            LoadDiskPageDataTask task = new LoadDiskPageDataTask(this.mPage, cacheFile);
            // This task receives the disk load's result through the listener.
            task.setLoadListener(this);
            TaskScheduler.getInstance().schedule(task);
            return;
        }
        super.loadData();
    }

    /**
     * Server data clears the page's enabled flag before the base handling runs; the cast requires
     * the page to be a ParagraphCommentPage.
     */
    public void onConnectionRecieveData(ReaderProtocolTask task, String result, long otherObj) {
        ((ParagraphCommentPage) this.mPage).setEnabled(false);
        super.onConnectionRecieveData(task, result, otherObj);
    }
}

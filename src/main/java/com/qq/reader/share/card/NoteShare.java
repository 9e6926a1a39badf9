/*
 * Shares a note. For type 5 only the web link is prepared; for other types the base flow runs, but
 * the load task is replaced by a direct cover load, so no text query is made. Local sharing sends
 * a text built from app name, title, summary and link, together with the source image.
 */
package com.qq.reader.share.card;

import android.app.Activity;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.share.ShareService;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;

public class NoteShare extends BaseShare {
    
    @Override
    public boolean loadShareData(Activity activity, ShareDataListener loadListener) {
        boolean flag = true;
        if (getShareType() == 5) {
            // A missing tid counts as 0, which selects the fixed fallback link; a non-numeric tid
            // makes Long.valueOf throw.
            long localId = 0;
            if (getTid() != null && getTid().length() > 0) {
                localId = Long.valueOf(getTid());
            }
            // A web link that is already set is kept for every tid.
            if (getWebUrl() == null || getWebUrl().length() <= 0) {
                if (localId > 0) {
                    prepareShareUrl();
                } else {
                    setWebUrl("http://books.example/android/common/down.html");
                }
            }
        } else {
            // Other types return whatever the base flow returns, including false while the cover
            // loads.
            flag = super.loadShareData(activity, loadListener);
        }
        return flag;
    }
    
    @Override
    public boolean shareLocally(Activity activity) {
        String message = "#" + ReaderApplication.getApplicationImp().getString(R.string.app_name) + "#" + getTitle()
                + "\uff1a" + getSummary() + getWebUrl();
        ShareService.shareText(activity, getSourceUrl(), message);
        return true;
    }
    
    @Override
    public String getShareText(Activity activity) {
        String nameTemplate = activity.getString(R.string.weibo_share_note_text_template);
        String summary = getSummary();
        // Same 40-character cut as for books: longer summaries keep 39 characters plus "...".
        return String.format(nameTemplate, getTitle(), summary.length() > 40 ? summary.substring(0, 39) + "..." : summary,
                activity.getString(R.string.app_name));
    }
    
    @Override
    protected ReaderNetTask createLoadTask(ShareDataListener loadListener) {
        // The cover load starts immediately, and null tells the base class to schedule nothing.
        loadCoverImage(loadListener);
        return null;
    }
}

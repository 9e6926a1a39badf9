/*
 * Shares a comic through the base flow. The link is built from the comic share URL and the tid,
 * comic info is queried when title or summary is missing, and the comic cover is then loaded as a
 * square thumbnail. The response's "data" object supplies a formatted title and the intro.
 * Statistics events are recorded on local sharing and, after sharing, for share types 2, 3 and 4.
 */
package com.qq.reader.share.card;

import android.app.Activity;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryComicInfoTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.share.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicShare extends BaseShare {
    
    @Override
    public void loadShareData(String result, ShareInfo shareInfo,
            ShareDataListener loadListener) {
        try {
            JSONObject jObject = new JSONObject(result);
            // getJSONObject throws when "data" is missing, so such a response ends in onError with
            // no cover load.
            JSONObject dataObject = jObject.getJSONObject("data");
            // The title merges "title" and "pushTitle" through a string resource template; missing
            // values become empty strings.
            shareInfo.setTitle(String.format(ReaderApplication
                    .getApplicationImp().getString(
                            R.string.share_comic_title), dataObject
                            .optString("title"), dataObject
                            .optString("pushTitle")));
            shareInfo.setSummary(dataObject.optString("intro"));
        } catch (JSONException e) {
            e.printStackTrace();
            loadListener.onError();
            return;
        }
        // As in the base class, the cover load runs only after the info was parsed.
        loadCoverImage(loadListener);
    }
    
    @Override
    public boolean shareLocally(Activity activity) {
        // Records a statistics event before the base link share.
        RDM.stat("event_Z313", null, ReaderApplication.getApplicationImp());
        return super.shareLocally(activity);
    }
    
    @Override
    public String getShareText(Activity activity) {
        String nameTemplate = activity
                .getString(R.string.weibo_share_comic_text_template);
        // Only the title fills the comic template; unlike books, no summary or app name is passed.
        return String.format(nameTemplate, getTitle());
    }
    
    @Override
    public void onShareFinished() {
        // The base report runs first, then one event per share type; other types record nothing
        // extra.
        super.onShareFinished();
        switch (shareType) {
            case 4:
                RDM.stat("event_Z312", null, ReaderApplication
                        .getApplicationImp());
                break;
            case 3:
                RDM.stat("event_Z311", null, ReaderApplication
                        .getApplicationImp());
                break;
            case 2:
                RDM.stat("event_Z310", null, ReaderApplication
                        .getApplicationImp());
                break;
            default:
                break;
        }
    }
    
    @Override
    protected String getShareUrl() {
        // The comic link is the base plus the tid. prepareShareUrl still appends the user id and
        // time for logged-in users.
        return AppConfig3.comicShareUrl + getTid();
    }
    
    @Override
    protected ReaderNetTask createLoadTask(final ShareDataListener loadListener) {
        ReaderNetTask shareDataTask = null;
        // Same decision as the base class, but the query fetches comic info and the response goes
        // to this class's parser.
        if (isContentMissing()) {
            ReaderTaskCallback taskCallback = new ReaderTaskCallback() {
                
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task,
                        String result, long flag) {
                    // ComicShare.this serves as both the parser and the share info that gets
                    // updated.
                    loadShareData(result, ComicShare.this, loadListener);
                }
                
                @Override
                public void onConnectionError(ReaderProtocolTask task,
                        Exception error) {
                    loadListener.onError();
                }
            };
            // The query is keyed by the tid, like the book intro query in the base class.
            shareDataTask = new QueryComicInfoTask(taskCallback, getTid());
        } else {
            loadCoverImage(loadListener);
        }
        return shareDataTask;
    }
    
    @Override
    protected void formatDuration() {
        // Uses the comic cover of the numeric tid as the thumbnail, so a non-numeric tid throws.
        setThumbUrl(DisplayUtils.getComicCoverUrl(Long.valueOf(getTid())));
    }
}

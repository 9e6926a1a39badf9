/*
 * Base share for book-like content, and itself the ShareInfo handed to listeners.
 * loadShareData(Activity, ...) builds the web link if none is set. Then, for share types other
 * than 5 that have a tid, it sets the thumbnail from the tid and schedules the task from
 * createLoadTask. That task fetches title and intro when either is missing and feeds the response
 * into loadShareData(String, ...). Once the text is present, loadCoverImage downloads the
 * thumbnail, shrinks it into a square Bitmap and calls onLoaded. Subclasses override the URL, the
 * task and the parsing while reusing the cover step.
 */
package com.qq.reader.share.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.cservice.share.ShareService;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ProjectStateTask;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.share.ShareInfo;
import com.qq.reader.share.Shareable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseShare extends ShareInfo implements Shareable{
    
    @Override
    public int getShareStatus() {
        // Always 0 here; ImageShare computes its own status instead.
        return 0;
    }
    
    @Override
    public boolean loadShareData(Activity activity, ShareDataListener loadListener) {
        boolean result = true;
        if (TextUtils.isEmpty(getWebUrl())) {
            // A web URL that is already set is kept; only an empty one is built.
            prepareShareUrl();
        }
        if (getShareType() != 5) {
            if (getTid() == null || getTid().length() <= 0) {
                // Without a tid there is nothing to fetch, so the image is cleared and true is
                // returned with no listener call.
                setImage((Bitmap) null);
            } else {
                // This must run before createLoadTask, because the cover load reads the thumbnail
                // URL set here. A non-numeric tid makes Long.valueOf throw.
                formatDuration();
                ReaderNetTask task = createLoadTask(loadListener);
                if (task != null) {
                    TaskScheduler.getInstance().addTask(task);
                }
                // False is returned even when createLoadTask returned null, because the cover load
                // it started reports through the listener.
                result = false;
            }
        } else {
            // Type 5 loads nothing. It only adds one to CommStat.shareCount while that value is
            // not positive, so repeated calls starting from 0 leave it at 1.
            if (CommStat.shareCount <= 0) {
                CommStat.shareCount++;
            }
        }
        return result;
    }
    
    @Override
    public void loadShareData(String result, ShareInfo shareInfo, ShareDataListener loadListener) {
        try {
            JSONObject jObject = new JSONObject(result);
            // optString yields empty strings for missing keys, so a response without title or
            // intro still goes on to the cover load.
            shareInfo.setTitle(jObject.optString("title"));
            shareInfo.setSummary(jObject.optString("intro"));
        } catch (JSONException e) {
            e.printStackTrace();
            loadListener.onError();
            return;
        }
        // The cover load runs only after the intro was parsed.
        loadCoverImage(loadListener);
    }
    
    @Override
    public boolean shareLocally(Activity activity) {
        // Shares the title and web link; returning true means the share was handled here.
        ShareService.shareLink(activity, this.getTitle(), this.getWebUrl());
        return true;
    }
    
    @Override
    public void onShareFinished() {
        // Reports the finished share for the tid. The response URL is only logged and connection
        // errors are ignored.
        ProjectStateTask task = new ProjectStateTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                    String url, long dur) {
                MonitorLog.log("upload", url);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task,
                    Exception error) {
            }

        }, getTid());
        TaskScheduler.getInstance().addTask(task);
    }
    
    @Override
    public String getShareText(Activity activity) {
        String nameTemplate = activity.getString(R.string.weibo_share_book_text_template);
        String summary = getSummary();
        // Summaries longer than 40 characters are cut to their first 39 plus "...", so a
        // 50-character intro becomes 42 characters.
        return String.format(nameTemplate, getTitle(), summary.length() > 40 ? summary.substring(0, 39) + "..." : summary,
                activity.getString(R.string.app_name));
    }
    
    protected String getShareUrl() {
        // The book link is the book share base plus the tid and a fixed query suffix; subclasses
        // replace it.
        return AppConfig3.bookShareUrl + getTid() + "&g_f=10593";
    }
    
    protected ReaderNetTask createLoadTask(final ShareDataListener loadListener) {
        ReaderNetTask shareDataTask = null;
        // A network query is needed only when title or summary is empty. Otherwise the cover is
        // loaded at once and null is returned, so the caller schedules nothing.
        if (isContentMissing()) {
            ReaderTaskCallback taskCallback = new ReaderTaskCallback() {

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String result, long flag) {
                    // The response goes through the possibly overridden loadShareData(String,
                    // ...), with this object as the share info to fill.
                    loadShareData(result, BaseShare.this, loadListener);
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception error) {
                    loadListener.onError();
                }
            };
            shareDataTask = new QueryBookIntroTask(taskCallback, getTid());
        } else {
            loadCoverImage(loadListener);
        }
        return shareDataTask;
    }
    
    protected void prepareShareUrl() {
        String shareUrl = getShareUrl();
        if (LoginManager.isLoggedIn()) {
            LoginUser loginUser = LoginManager.getLoginState();
            long time = System.currentTimeMillis();
            // Links for logged-in users carry the user id and the current milliseconds, so each
            // call builds a different URL.
            shareUrl += "&uin=" + loginUser.getUserId() + "&time=" + time;
        }
        setWebUrl(shareUrl);
    }
    
    protected void formatDuration() {
        // Uses the book cover of the numeric tid as the thumbnail.
        setThumbUrl(DisplayUtils.getCoverUrl(Long.valueOf(getTid())));
    }
    
    protected void loadCoverImage(final ShareInfo.ShareDataListener loadListener) {
        // Only type 1 without an image, type 0 and type 4 need the cover bitmap. For any other
        // type, or type 1 that already holds an image, the listener gets onLoaded directly.
        if (getShareType() == 1 && !hasImage() || getShareType() == 0 || getShareType() == 4) {
            // Without a thumbnail URL there is nothing to load, so the request fails early.
            if(TextUtils.isEmpty(getThumbUrl())){
                loadListener.onError();
                return;
            }
            ImageLoader.getInstance(ReaderApplication.getApplicationImp()).loadFile(getThumbUrl(),
                    new SimpleTarget<File>() {

                        // The streams are fields of the target so the finally block can close
                        // whichever ones were opened.
                        FileInputStream inputStream = null;
                        ByteArrayOutputStream imgBOut = null;
                        FileOutputStream localOut = null;
                       

                        @Override
                        public void onResourceReady(File imageFile, GlideAnimation<? super File> transition) {
                            try {
                                byte[] byteImg = null;
                                // The file Glide fetched is used when it exists. Otherwise the
                                // bytes are read over HTTP from the thumbnail URL and written into
                                // that file if it does not exist yet.
                                if (imageFile != null && imageFile.exists()) {
                                    inputStream = new FileInputStream(imageFile);
                                    imgBOut = new ByteArrayOutputStream();
                                    byte[] buff = new byte[16 * 1024];
                                    int k;
                                    // The file is copied into memory in 16 KB chunks.
                                    while ((k = inputStream.read(buff, 0, buff.length)) != -1) {
                                        imgBOut.write(buff, 0, k);
                                    }
                                    imgBOut.flush();
                                    byteImg = imgBOut.toByteArray();
                                } else {
                                    byteImg = HttpHelper.readBytes(getThumbUrl(), ReaderApplication.getApplicationImp());
                                    if (byteImg != null && imageFile != null && !imageFile.exists()) {
                                        imageFile.createNewFile();
                                        localOut = new FileOutputStream(imageFile);
                                        localOut.write(byteImg);
                                        localOut.flush();
                                    }
                                }
                                // A null byte array makes compressBitmap throw, and the catch
                                // below turns that into onError.
                                setImage(compressBitmap(byteImg, getShareType()));
                            } catch (IOException e) {
                                e.printStackTrace();
                                loadListener.onError();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadListener.onError();
                                return;
                            } finally {
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (localOut != null) {
                                        localOut.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (imgBOut != null) {
                                        imgBOut.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // This is reached only when no exception was caught, because both
                            // catch blocks return after onError.
                            loadListener.onLoaded(BaseShare.this);
                        }

                        @Override
                        public void onLoadFailed(Exception e,
                                Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed Glide load is reported as an error as well.
                            loadListener.onError();
                        }
                    });
        } else {
            loadListener.onLoaded(this);
        }
    }
    
    /**
     * Scales the decoded bitmap so its pixel byte count lands near the limit, then makes it
     * square. The previous bitmap is recycled whenever a new one replaces it.
     */
    private static Bitmap compressBitmap(byte[] imageSource, int type) {
        Bitmap origin = BitmapFactory.decodeByteArray(imageSource, 0, imageSource.length);
        int origWidth = origin.getWidth();
        int origHeight = origin.getHeight();
        // The limit is 32 KB, or 350,000 bytes for type 4.
        int maxSize = 32 * 1024;
        if (type == 4) {
            maxSize = 350*1000;
        }
        if (origin.getByteCount() > maxSize) {
            // Each side is divided by the square root of the byte ratio, so the area shrinks by
            // the full ratio. For example, a 400×400 bitmap at 4 bytes per pixel holds 640,000
            // bytes, a ratio of about 19.5. The factor is then about 4.42, giving 90×90, which is
            // 32,400 bytes.
            double sampleSize = Math.sqrt((double) origin.getByteCount() / maxSize);
            Bitmap bitmap = Bitmap.createScaledBitmap(origin, (int) (origWidth / sampleSize), (int) (origHeight / sampleSize),
                    true);
            if (bitmap != origin) {
                origin.recycle();
            }
            origin = bitmap;
        }
        if (origin != null) {
            Bitmap bitmap = ShareInfo.makeSquare(origin);
            if (bitmap != origin) {
                origin.recycle();
            }
            origin = bitmap;
        }
        return origin;
    }
    
    /**
     * Content counts as missing if either the title or the summary is null or empty.
     */
    protected boolean isContentMissing() {
        return TextUtils.isEmpty(getTitle()) || TextUtils.isEmpty(getSummary());
    }
}

/*
 * Adapts ReaderUploadTask to comment pictures. toBeans turns each ImageItem into a file part, and
 * an inner upload callback reads the server's stream, checks it and builds the imgurls text. The
 * outer UploadCallback then gets either that text or an exception. run skips the request entirely
 * when there are no pictures.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderUploadTask;
import com.qq.reader.common.readertask.ordinal.UploadBean;
import com.qq.reader.module.imgpicker.bean.ImageItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the local pictures of a comment before the comment is posted. The server answers
 * { code, imgurls: [ { url } ] }, one address per picture in the order sent; the callback gets that
 * list in the "imgurls" form of a comment ({ url, width, height } per picture). A comment without
 * pictures has nothing to upload: the callback gets the empty list at once.
 */
public class UploadCommentPicTask extends ReaderUploadTask {

    /**
     * Computed once in the constructor; run reads it to skip the upload.
     */
    private final boolean nothingToUpload;
    /**
     * Kept so that run can answer the empty case directly, without going through the inner
     * callback.
     */
    private final UploadCallback callback;

    public interface UploadCallback {
        void onUploadSuccess(String imgUrls);

        void onUploadFailed(Exception exp);
    }

    public UploadCommentPicTask(final List<ImageItem> images, String topicId, final UploadCallback callback) {
        super(toBeans(images), new com.qq.reader.common.readertask.ordinal.UploadCallback() {
            @Override
            public void onUploadSuccess(InputStream is, List<UploadBean> list) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    // The whole answer is buffered until the stream ends, then parsed as UTF-8
                    // text.
                    while ((n = is.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    JSONArray urls = json.optJSONArray("imgurls");
                    // The count check ties each returned address to the picture at the same index;
                    // three pictures with two urls fail, since sizes could not be matched.
                    if (json.optInt("code", -1) != 0 || urls == null || urls.length() != images.size()) {
                        throw new Exception("upload failed: " + json.optString("msg"));
                    }
                    for (int i = 0; i < urls.length(); i++) {
                        // Width and height come from the local ImageItem at the same position,
                        // giving the { url, width, height } entries that
                        // PostTopicTask.appendImgUrls puts into the post.
                        urls.getJSONObject(i).put("width", images.get(i).width).put("height", images.get(i).height);
                    }
                    callback.onUploadSuccess(urls.toString());
                } catch (Exception e) {
                    callback.onUploadFailed(e);
                }
            }

            @Override
            public void onUploadError(Exception e, List<UploadBean> list) {
                callback.onUploadFailed(e);
            }
        });
        mUrl = AppConfig3.COMMENT_PIC_UPLOAD_URL + topicId;
        // Checked only after super, which has already turned the images into beans.
        this.nothingToUpload = images == null || images.isEmpty();
        this.callback = callback;
    }

    @Override
    public void run() {
        if (nothingToUpload) {
            // An empty JSON array, so appendImgUrls still replaces comment_imgs_local with an
            // empty imgurls array.
            callback.onUploadSuccess("[]");
            return;
        }
        super.run();
    }

    private static List<UploadBean> toBeans(List<ImageItem> images) {
        List<UploadBean> beans = new ArrayList<UploadBean>();
        for (ImageItem image : images) {
            UploadBean bean = new UploadBean();
            bean.setFilePath(image.path);
            bean.setFileName(new File(image.path).getName());
            // Every part goes under the form field "file" as image/jpeg, whatever the picture's
            // real format.
            bean.setFormName("file");
            bean.setContentType("image/jpeg");
            beans.add(bean);
        }
        return beans;
    }
}

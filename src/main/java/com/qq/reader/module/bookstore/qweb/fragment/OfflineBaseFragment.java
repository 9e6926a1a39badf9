package com.qq.reader.module.bookstore.qweb.fragment;

import android.content.Context;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.web.js.bridge.JsBridgeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Base of the fragments that show a web page: its JS bridge, and the page's pictures from the
 * app's picture cache.
 */
public abstract class OfflineBaseFragment extends ReaderBaseFragment {
    protected Context mContext;
    protected JsBridgeManager mJsEx;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    protected abstract void initWebView();

    /**
     * The picture at url from the app's picture cache, fetched there first; null when it can't be
     * had, and the web view then fetches it itself.
     */
    protected InputStream getImage(String url) {
        try {
            File file = ImageLoader.getInstance(mContext).getLoader().load(url)
                    .downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                            com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                    .get(10, TimeUnit.SECONDS);
            return file != null ? new FileInputStream(file) : null;
        } catch (Exception e) {
            return null;
        }
    }
}

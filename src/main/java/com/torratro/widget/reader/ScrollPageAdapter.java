/*
 * Backs the scrolling reader's list with one screen-wide row per picture. getView sizes each row
 * to keep the picture's aspect ratio and shows the bitmap kept on the info, or a grey placeholder
 * while it starts a fetch. fetch marks the picture in requested, runs the download on
 * ComicTaskScheduler and decodes the bytes in the fetch callback. It then posts to the main thread
 * to store the bitmap, refresh the list and tell the listener. The requested set is shared by
 * worker and main threads, and isBusy reads it.
 */
package com.torratro.widget.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torratro.core.ComicDownloadTask;
import com.torratro.core.ComicTaskScheduler;
import com.torratro.downloader.net.progress.FetchResult;
import com.torratro.downloader.stats.PicFetcher;
import com.torratro.downloader.stats.PicFetcherFactory;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.manager.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pictures of the section in the scrolling reader, one row each, as wide as the screen. A
 * picture is fetched (PicFetcherFactory) the first time its row shows and kept on its info.
 */
public class ScrollPageAdapter extends BaseAdapter {

    /** Told on the main thread when a picture's bitmap has come. */
    public interface PictureListener {
        /**
         * Called after pic.bitmap is set and the list is refreshed.
         */
        void onPictureLoaded(ComicSectionPicInfo picInfo);
    }

    /**
     * Kept as the row's tag, so a recycled ImageView leads back to the picture it now shows;
     * ScrollPageContainer reads it too.
     */
    public static class ItemHolder {
        public ComicSectionPicInfo picInfo;
        public ImageView imageView;
    }

    /**
     * Row width in px; every row is this wide and its height follows from it.
     */
    private final int width;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pictures that have a fetch in flight; worker and main threads both touch it, so it
     * is synchronized.
     */
    private final Set<ComicSectionPicInfo> requested = Collections.synchronizedSet(new HashSet<ComicSectionPicInfo>());
    private List<ComicSectionPicInfo> pictures = new ArrayList<ComicSectionPicInfo>();
    private PictureListener pictureListener;

    public ScrollPageAdapter(int width) {
        this.width = width;
    }

    public void setPictureListener(PictureListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    /**
     * Whether pictures are being fetched.
     */
    public boolean isBusy() {
        // True from a fetch's start until it succeeds or fails.
        return !requested.isEmpty();
    }

    /**
     * The pictures' counts changed: their rows are shown again.
     */
    public void notifyPageChanged() {
        notifyDataSetChanged();
    }

    /**
     * The list is kept, not copied, and rows are rebuilt from it.
     */
    public void setPictures(List<ComicSectionPicInfo> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public ComicSectionPicInfo getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A new row is an ImageView whose tag is its holder; FIT_XY stretches the bitmap to the
        // row's computed size.
        if (convertView == null) {
            holder = new ItemHolder();
            holder.imageView = new ImageView(parent.getContext());
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setTag(holder);
            convertView = holder.imageView;
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        ComicSectionPicInfo pic = getItem(position);
        holder.picInfo = pic;
        // The height keeps the aspect ratio at row width: a 720x1280 picture in a 1080 px row gets
        // 1080*1280/720 = 1920 px. Integer division truncates, and a width of 0 gives a square
        // row.
        pic.dstHeight = pic.width > 0 ? width * pic.height / pic.width : width;
        holder.imageView.setLayoutParams(new AbsListView.LayoutParams(width, pic.dstHeight));
        if (pic.bitmap != null) {
            holder.imageView.setImageBitmap(pic.bitmap);
        } else {
            // Clears a recycled row's old bitmap so another picture does not show while this one
            // loads.
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundColor(Color.LTGRAY);
            // Each bind of a row without a bitmap calls fetch, and the requested set makes repeats
            // no-ops.
            fetch(pic);
        }
        return convertView;
    }

    private void fetch(final ComicSectionPicInfo pic) {
        // add returns false when a fetch for this picture is already in flight.
        if (!requested.add(pic)) {
            return;
        }
        final PicFetcher fetcher = PicFetcherFactory.create(pic);
        // With no fetcher for this picture, it is unmarked so a later bind can try again.
        if (fetcher == null) {
            requested.remove(pic);
            return;
        }
        ComicTaskScheduler.execute(new ComicDownloadTask() {
            @Override
            public void run() {
                try {
                    // Decoding happens in the callback, before the hop to the main thread.
                    fetcher.init(pic, new PicFetcher.FetchCallback() {
                        @Override
                        public void onResult(FetchResult result) {
                            // A failure or empty data only unmarks the picture; the row stays grey
                            // until its next bind retries.
                            if (result.status != FetchResult.Status.SUCCESS || result.data == null) {
                                requested.remove(pic);
                                return;
                            }
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(result.data, 0, result.data.length);
                            if (bitmap == null) {
                                requested.remove(pic);
                                return;
                            }
                            // The bitmap is stored, the mark cleared and the list redrawn on the
                            // main thread, where getView reads the pictures.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pic.bitmap = bitmap;
                                    requested.remove(pic);
                                    notifyDataSetChanged();
                                    if (pictureListener != null) {
                                        pictureListener.onPictureLoaded(pic);
                                    }
                                }
                            });
                        }
                    }).fetch(AppManager.getInstance().getAppComponent().getNetComponent().getHeaderProvider().getDefaultHeaders());
                } catch (Exception e) {
                    // Any exception while setting up or starting the fetch unmarks the picture so
                    // it can be retried.
                    requested.remove(pic);
                    e.printStackTrace();
                }
            }
        });
    }
}

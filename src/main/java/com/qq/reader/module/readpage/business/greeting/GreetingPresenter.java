/*
 * Loads the two bitmaps of a greeting page described by a PageRecord and reports when they are
 * ready. setData builds one ImageItem from the record's text field and one from its link, then
 * runs loadBitmaps on the io scheduler, which fills each item's bitmap in place. The subscriber
 * runs on the main thread and calls LoadCallback.onLoaded once both items are processed. The
 * getters read the shared items array; setData and release cancel the running load, and reload
 * repeats setData with the last record.
 */
package com.qq.reader.module.readpage.business.greeting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.NetUtils;
import com.qq.reader.module.readpage.business.pageload.greeting.model.PageRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

public class GreetingPresenter {
    private Subscription subscription;
    private PageRecord data;
    /**
     * Slot 0 comes from data.text and slot 1 from data.link; both stay null until the first
     * setData with non-null data.
     */
    private ImageItem[] items = new ImageItem[2];
    private LoadCallback callback;
    private Context context;

    public GreetingPresenter(Context context, LoadCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    public Bitmap getFirstBitmap() {
        return items[0] != null ?
                items[0].bitmap :
                null;
    }

    public Bitmap getSecondBitmap() {
        return items[1] != null ?
                items[1].bitmap :
                null;
    }

    public void setData(PageRecord data) {
        // Null is ignored, so a reload before any record was set does nothing.
        if (data != null) {
            // Cancelling first means the earlier load's onCompleted no longer reaches the callback
            // once the items are replaced.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            this.data = data;
            items[0] = new ImageItem();
            items[0].url = data.text;
            items[1] = new ImageItem();
            items[1].url = data.link;

            subscription = loadBitmaps(items, context)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        }

                        // An error, such as a source that is neither a URL nor an integer, ends
                        // the stream, and onLoaded is not called.
                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onNext(Object object) {
                            // The bitmaps already sit in the ImageItem objects that map filled, so
                            // the getters see them without further work here.
                            consume((ImageItem) object);
                        }

                        public void consume(ImageItem item) {
                        }
                    });
        }

    }

    public String getDateText() {
        if (data != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            // data.time is a string of epoch milliseconds; Long.valueOf throws
            // NumberFormatException if it is not numeric.
            return format.format(Long.valueOf(data.time));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            return format.format(new Date());
        }
    }

    public String getGreetingText() {
        return "亲爱的" + LoginManager.getLoginState().getNickName() + "同学:";
    }

    public void release() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public void reload() {
        setData(data);
    }

    private static class ImageItem {
        String url;

        Bitmap bitmap;
    }

    private rx.Observable<ImageItem> loadBitmaps(ImageItem[] items, final Context context) {
        return rx.Observable.from(items)
                .map(new Func1() {
                    @Override
                    public Object call(Object object) {
                        // Items come in array order, and each one is mutated and passed on. An
                        // empty source leaves bitmap null but is still emitted.
                        final ImageItem item = (ImageItem) object;
                        //读取地址,首先判断是不是 网络地址 ，是得话直接访问
                        //然后判断 是否是 int整形，直接获取本地资源id
                        //加载 Bitmap
                        if (!TextUtils.isEmpty(item.url)) {
                            if (NetUtils.isNetworkUrl(item.url)) {
                                // Blocks the io thread for up to 5000 ms.
                                item.bitmap = ImageLoader.getInstance(context).loadBitmap(item.url, 5000, TimeUnit.MILLISECONDS, DiskCacheStrategy.SOURCE);
                            } else {
                                Resources res = context.getResources();
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;
                                // Any non-URL source is taken as a decimal resource id; inMutable
                                // asks for a bitmap that can be changed after decoding.
                                item.bitmap = BitmapFactory.decodeResource(res, Integer.parseInt(item.url), options);
                            }
                        }
                        return item;
                    }
                });
    }

    /**
     * 加载数据的
     * 结果回调
     */
    public interface LoadCallback {
        void onLoaded();
    }
}

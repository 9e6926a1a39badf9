/*
 * Holds one ad entry read from JSON and shows it in a row view. parseData fills the picture URL,
 * title, intro and qurl. bindView then puts them into the row's image and its two text views, and
 * onItemClick opens the qurl from the listener's activity. Both of those read the fields, so
 * parseData has to run first or they work with nulls.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/**
 * One ad of the listen topic page's lists (an "adList" entry): its picture, title and intro; a
 * tap opens its qurl.
 */
public class ListenBooklistItem extends BaseBindableItem {

    private String imageUrl;
    private String title;
    private String intro;
    private String qurl;

    @Override
    public void parseData(JSONObject json) {
        // optString gives an empty string for a missing key, so after parsing none of these four
        // fields is null.
        imageUrl = json.optString("imageUrl");
        title = json.optString("title");
        intro = json.optString("intro");
        qurl = json.optString("qurl");
        setStatisic(json, null);
    }

    public String getCoverUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public void bindView(View view, int position, boolean isNightMode) {
        // Views are looked up by id on each bind, so the row layout must contain all three ids; a
        // missing text view id makes setText throw.
        ImageLoader.getInstance(view.getContext()).displayImage(imageUrl, (ImageView) view.findViewById(R.id.listen_topic_img),
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ((TextView) view.findViewById(R.id.listen_topic_title)).setText(title);
        ((TextView) view.findViewById(R.id.listen_topic_intro)).setText(intro);
    }

    @Override
    public void onItemClick(EventListener listener) {
        // Any exception here is caught and only printed, including one from a null listener, so a
        // tap never propagates a failure.
        try {
            URLCenter.excuteURL(listener.getFromActivity(), qurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

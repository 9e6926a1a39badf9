/*
 * Top banner card of a topic detail page. parseData reads the topic's name, intro, background url
 * and counts from JSON, and attachView binds them to the header layout, so parsing must come
 * first. After binding, attachView posts two Runnables that use doFunction bundles to hand the
 * event listener the banner url, the measured height of the scroll header and the topic name. The
 * topic name is drawn after a tag icon built by combineTopicImageSpan, and the icon's scaled
 * bitmap is held through a weak reference so it can be reused.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.topiccomment.fragment.NativeFragmentOfTopicDetail;
import com.qq.reader.view.RoundImageView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TopicCommentHeaderCard extends BaseCommentCard {
    private String topicName;
    private String topicIntro;
    private String topicBgUrl;
    /**
     * Held weakly so the scaled tag drawable can be reused across binds but still reclaimed;
     * getTopicTagDrawable rebuilds it once the reference is cleared.
     */
    private WeakReference<Drawable> mCacheTagDrawableRef;
    private String topicId;
    private int topicFans;
    private int topicDiscussNum;
    private String topicShowUrl;
    /**
     * The header background drawable serves as both placeholder and error image, so the banner
     * shows the default background while loading and after a failed load.
     */
    private ImageOptions mGlideOptions = new ImageOptions.Builder()
            .setPlaceholderId(R.drawable.topic_comment_header_bg)
            .setErrorId(R.drawable.topic_comment_header_bg)
            .build();

    public TopicCommentHeaderCard(BaseNativePage baseNativePage, String id, int ctype) {
        super(baseNativePage, id, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_header_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optString and optInt return an empty string or 0 for missing keys, so parsing does not
        // fail on absent fields and always returns true.
        this.topicName = jsonObject.optString("name");
        this.topicIntro = jsonObject.optString("instruction");
        this.topicBgUrl = jsonObject.optString("bgUrl");
        this.topicId = jsonObject.optString("id");
        this.topicFans = jsonObject.optInt("fans");
        this.topicDiscussNum = jsonObject.optInt("discussNum");
        this.topicShowUrl = jsonObject.optString("showUrl");
        return true;
    }

    @Override
    public void attachView() {
        // Binding is skipped entirely when the root view has not been created.
        if (getCardRootView() != null) {
            Context mApp = ReaderApplication.getApplicationImp();
            Resources resources = mApp.getResources();
            TextView topicNameTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_name);
            TextView topicFansTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_nums);
            TextView topicDiscussTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_discuss);
            TextView topicIntroTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_intro);
            RoundImageView topicBgIv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_header_img);

            topicNameTv.setText(combineTopicImageSpan(this.topicName));
            topicIntroTv.setText(this.topicIntro);
            topicFansTv.setText(resources.getString(R.string.comment_topic_number_info,
                    CountFormatter.format(topicFans)));
            topicDiscussTv.setText(resources.getString(R.string.comment_topic_discuss_info,
                    CountFormatter.format(topicDiscussNum)));
            FrameLayout topicHeaderFl = ViewHolderUtils.findCachedView(getCardRootView(), R.id.container_rl);
            // On a NativeFragmentOfTopicDetail host, the container gets top padding equal to the
            // title bar height so the header content starts below it. Any other host gets no top
            // padding.
            int titleHeight = (getEvnetListener() instanceof NativeFragmentOfTopicDetail) ? ((NativeFragmentOfTopicDetail) getEvnetListener()).getTitleBarHeight() : 0;
            topicHeaderFl.setPadding(0, titleHeight, 0, 0);


            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(this.topicBgUrl, topicBgIv, mGlideOptions);
            // Posted so it runs after the current layout pass. The host receives the banner url
            // and both style values in one bundle.
            topicBgIv.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 2222);
                    bundle.putString("key_topic_detail_banner_image_url", topicBgUrl);
                    bundle.putInt("key_topic_detail_background_style", 1);
                    bundle.putInt("key_topic_detail_refresh_animation_style", 1);
                    getEvnetListener().doFunction(bundle);
                }
            });

            View topicHeaderTopTitle = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_scroll_header);
            // Posted because getHeight is 0 until the view has been laid out. The measured height
            // and the topic name reach the host in the same bundle.
            topicHeaderTopTitle.post(new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putInt("function_type", 1);
                    params.putInt("topic_header_top_height", topicHeaderTopTitle.getHeight());
                    params.putString("aggtopicName", topicName);
                    getEvnetListener().doFunction(params);
                }
            });
        }
    }

    /**
     * Returns an empty string for an empty name. Otherwise it builds the icon span, then two tabs,
     * then the name; for example, 'Books' becomes the tag icon, two tabs and 'Books'.
     */
    private CharSequence combineTopicImageSpan(String topicName) {
        if (TextUtils.isEmpty(topicName)) {
            return "";
        } else {
            Context mApp = ReaderApplication.getApplicationImp();
            Resources resources = mApp.getResources();

            SpannableStringBuilder combinedString = new SpannableStringBuilder();

            // The two '#' characters are only placeholders: the image span covers both, so they
            // are drawn as the icon rather than as text.
            SpannableString placeString = new SpannableString("##");
            EmotionParser.EmotionSpan imageSpan =
                    new EmotionParser.EmotionSpan(getTopicTagDrawable(resources));
            placeString.setSpan(imageSpan, 0,
                    placeString.length(), 33);

            combinedString.append(placeString);
            combinedString.append("\t\t");
            // Appends the field rather than the parameter. attachView passes that same field, so
            // the two hold the same value.
            combinedString.append(this.topicName);
            return combinedString;
        }
    }

    private Drawable getTopicTagDrawable(Resources resources) {
        // Both a missing reference and a cleared one lead to a rebuild below.
        Drawable tagDrawable = mCacheTagDrawableRef == null ? null : mCacheTagDrawableRef.get();
        if (tagDrawable == null) {
            Bitmap map = ((BitmapDrawable) resources.getDrawable(R.drawable.topic_left_tag_white)).getBitmap();
            int tagHeight = resources.getDimensionPixelSize(R.dimen.common_dp_28);
            // Scaled to a square whose side is the common_dp_28 dimension, in pixels.
            map = Bitmap.createScaledBitmap(map, tagHeight, tagHeight, true);
            tagDrawable = new BitmapDrawable(resources, map);
            // Bounds are set to the drawable's own size so the span has a size to measure and
            // draw.
            tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(), tagDrawable.getIntrinsicHeight());
            mCacheTagDrawableRef = new WeakReference<>(tagDrawable);
        }
        return tagDrawable;
    }

    /**
     * Returns the parsed value, or null before parseData has run.
     */
    public String getTopicName() {
        return topicName;
    }

    public String getTopicIntro() {
        return topicIntro;
    }

    public String getTopicShowUrl() {
        return topicShowUrl;
    }
}

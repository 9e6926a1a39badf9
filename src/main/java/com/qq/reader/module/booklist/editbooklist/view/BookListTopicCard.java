/*
 * Displays one topic as a card: a title, an intro and a picture, taken from a JSON object parsed
 * into BookListActivityInfo. parseData fills the shared info object, and attachView later binds it
 * to the card's cached views. Tapping the card opens the topic's qurl.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.editbooklist.model.BookListActivityInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class BookListTopicCard extends BaseCard {
    private static final String TAG = "BookListTopicCard";
    private BookListActivityInfo mTopicItems;
    public BookListTopicCard(BaseNativePage root, String className) {
        super(root, className);
        // Created up front so that parseData has an object to fill before attachView reads it.
        mTopicItems = new BookListActivityInfo();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_topic_pic_bottom;
    }

    @Override
    public void attachView() {
        LinearLayout topicRootView = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.topic_root_view);
        TextView topicTitle = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_topic_title);
        TextView topicIntro = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_topic_intro);
        ImageView topicIcon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_pic_2);
        topicTitle.setText(mTopicItems.getName());
        topicIntro.setText(mTopicItems.getIntro());
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mTopicItems.getPicUrl(), topicIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        topicRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failures to open the link are only logged, and the click is counted either
                    // way.
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mTopicItems.getQurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            mTopicItems.parse(jsonObject);
            return mTopicItems.isValid();
        }
        return false;
    }
}

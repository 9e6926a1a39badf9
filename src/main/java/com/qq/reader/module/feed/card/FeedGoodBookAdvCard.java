/*
 * Displays an advert card with a bold title and intro, one cover image and a caption, linking to a
 * QURL. parseData copies five top-level strings into fields. attachView binds them and reports
 * event_C293 on every attach. A tap opens the qurl and reports event_C294, and both events carry
 * the same "pre" and "type" parameters.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedGoodBookAdvCard extends FeedBaseCard{
    /**
     * These keys are read directly from the card's top-level JSON, not from a nested content
     * object.
     */
    private final String JSON_CARD_TITLE="title";
    private final String JSON_CARD_INTRO="intro";
    private final String JSON_TOPIC_DESC = "desc";
    private final String JSON_TOPIC_COVER = "image";
    private final String JSON_TOPIC_QURL = "qurl";

    private String title;
    private String intro;
    /**
     * Filled from the "desc" key and shown as the caption under the image.
     */
    private String name;
    private String cover;
    private String qurl;
    public FeedGoodBookAdvCard(BaseNativePage bnp, String cardId) {
        super(bnp, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_good_book_adv;
    }

    @Override
    public void attachView() {
        FeedTitleView titleView = (FeedTitleView)ViewHolderUtils.findCachedView(getCardRootView(),R.id.title);
        titleView.setTitleBold();
        titleView.setTitle(title,intro);

        ImageView advImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.adv_img);
        TextView advName = (TextView)ViewHolderUtils.findCachedView(getCardRootView(),R.id.adv_name);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(cover, advImg,ImageOptionsProvider.getInstance().getImageLoadingOptions());
        advName.setText(name);

        LinearLayout container = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(),R.id.container_layout);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap jumps only when URLCenter recognises qurl as a QURL; otherwise nothing
                // opens and only StatProxy.onClick runs.
                if(URLCenter.isMatchQURL(qurl)){
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                        // Logged after excuteURL, so a jump that throws skips the click event; the
                        // exception is printed and StatProxy.onClick still runs.
                        HashMap<String, String> dis_map = new HashMap<String, String>();
                        // "pre" holds AppConfigPrefs.getPreValue as a string, and type is the
                        // fixed "2" shared by both events.
                        dis_map.put("pre",""+ (AppConfig.AppConfigPrefs.getPreValue(ReaderApplication.getApplicationImp())) );
                        dis_map.put("type","2");
                        RDM.stat("event_C294", dis_map, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                StatProxy.onClick(v);
            }
        });
        // The exposure event fires on each attachView, so rebinding the card reports it again.
        HashMap<String, String> dis_map = new HashMap<String, String>();
        dis_map.put("pre",""+ (AppConfig.AppConfigPrefs.getPreValue(ReaderApplication.getApplicationImp())) );
        dis_map.put("type","2");
        RDM.stat("event_C293", dis_map, ReaderApplication.getApplicationImp());
    }
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean success = false;
        // optString returns an empty string for missing keys rather than throwing, so any non-null
        // object parses successfully; only a null object gives false.
        if(jsonObject !=null){
            try {
                title = jsonObject.optString(JSON_CARD_TITLE);
                intro = jsonObject.optString(JSON_CARD_INTRO);
                name = jsonObject.optString(JSON_TOPIC_DESC);
                cover = jsonObject.optString(JSON_TOPIC_COVER);
                qurl = jsonObject.optString(JSON_TOPIC_QURL);
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }
}

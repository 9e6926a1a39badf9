/*
 * Shows an entry card with a title, an icon image and an optional message. All four values are
 * read from flat JSON keys by parseData and bound by attachView. A tap opens the card's "qurl"
 * when one is given, otherwise it falls back to the default screen. Either way the click is
 * reported afterwards.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class FamousAuthorSayEntranceCard extends BaseCard {

    /**
     * JSON keys read by parseData; "pic" holds the image URL and "qurl" the jump target.
     */
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_ICON = "pic";
    private static final String JSON_KEY_MSG = "msg";
    private static final String JSON_KEY_QURL = "qurl";

    private String mTitle;
    private String mIcon;
    private String mMsg;
    private String mJumpUrl;

    public FamousAuthorSayEntranceCard(BaseNativePage nativePage,String evnetCode) {
        super(nativePage,evnetCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.famous_author_say_entrance_layout;
    }

    @Override
    public void attachView() {

        //作者名称
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.author_title);
        title.setText(mTitle);

        //作者头像
        MonitorLog.d("FamousAuthorSayEntranceCard","mIcon="+mIcon);
        ImageView authorIcon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.author_icon);
        // The icon is loaded with the general image-loading options and the activity from the
        // event listener.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mIcon,authorIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        //进入大咖说的文案
        TextView questionCount = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.question_count);
        // The message row is removed with GONE when the message is empty, so the layout closes up
        // around it.
        if(!TextUtils.isEmpty(mMsg)){
            questionCount.setVisibility(View.VISIBLE);
            questionCount.setText(mMsg);
        }else {
            questionCount.setVisibility(View.GONE);
        }

        ViewHolderUtils.findCachedView(getCardRootView(),R.id.content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mJumpUrl)){
                    // Any exception from URLCenter.excuteURL is caught and printed, so the
                    // statistics calls below still run after a failed jump.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mJumpUrl, null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // With no qurl, the card falls back to a fixed jump with 0, 0 and null
                    // arguments.
                    JumpUtil.goFamousAuthorSay(getEvnetListener().getFromActivity(),0,0,null);
                }
                // event_z495 is reported for every tap, whichever branch ran.
                RDM.stat("event_z495", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public boolean parseData(JSONObject json) {
        mTitle = json.optString(JSON_KEY_TITLE);
        mIcon = json.optString(JSON_KEY_ICON);
        mMsg = json.optString(JSON_KEY_MSG);
        mJumpUrl = json.optString(JSON_KEY_QURL);
        return true;
    }
}

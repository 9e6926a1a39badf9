/*
 * Shows one author's comment as a card in the native bookstore: parseData copies a JSON object
 * into fields, and attachView later binds those fields to the card's cached views. The content
 * becomes clickable topic spans at parse time, and the pictures become ImageItem entries. Taps
 * send app URLs through URLCenter, to the comment detail page or the author's page. Type "1" picks
 * the layout with a picture area, and attachView fills that area only for that type. Large counts
 * are shortened into 万 or 亿 units.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.module.topiccomment.utils.TopicCommentSpans;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriterDynamicChapterCommentCard extends BaseCard {
    private String title;
    private String authorId;
    private String icon;
    private String authorName;
    private long agreeCount;
    private long replyCount;
    /**
     * Built once in parseData with topic links already attached, so attachView only has to set it
     * on the view.
     */
    private CharSequence mContentSpan; //内容
    private String bid; //书籍id
    private String commentid; //书评id
    /**
     * Filled by parseData in JSON order; attachView draws only the first entry and shows the rest
     * as a "+n" count.
     */
    private ArrayList<ImageItem> imageItemArrayList = new ArrayList<>(); //配图集合
    /**
     * Created once per card and set on the description view on every bind.
     */
    private final View.OnTouchListener fixClickSpanOnTouchProblemListener = ReplyTextBuilder.createLinkTouchListener();

    public WriterDynamicChapterCommentCard(BaseNativePage bnp, String str) {
        super(bnp, str);
    }

    @Override
    public int getResLayoutId() {
        // Must match the check in attachView: only type "1" gets a layout with a picture area, and
        // every other type uses the no-picture layout.
        return getType().equals("1") ? R.layout.qr_writer_dynamic_book_comment : R.layout.qr_writer_dynamic_book_comment_nopic;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) {
        // The opt* getters return "" or 0 when a key is missing, so absent fields never throw
        // here. This method always returns true.
        title = jSONObject.optString("title");
        String content = jSONObject.optString("content");
        authorId = jSONObject.optString("authorId");
        icon = jSONObject.optString("icon");
        authorName = jSONObject.optString("authorName");
        agreeCount = jSONObject.optLong("agreeCnt");
        replyCount = jSONObject.optLong("replyCnt");
        bid = jSONObject.optString("bid");
        commentid = jSONObject.optString("commentId");
        // A topic tap opens the topic URL with origin 5 appended; any exception is printed and the
        // tap does nothing.
        mContentSpan = TopicCommentSpans.buildContent(content, new TopicCommentSpans.TopicClickListener() {
            @Override
            public void onTopicClick(String topicName, String topicUrl) {
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                            TopicCommentUtils.appendFromOrigin(topicUrl, 5));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        JSONArray picsJsonArray = jSONObject.optJSONArray("pics");
        // A missing or empty "pics" array leaves the list empty, which hides the picture area in
        // attachView.
        if (null != picsJsonArray && picsJsonArray.length() > 0) {
            for (int i = 0; i < picsJsonArray.length(); i++) {
                JSONObject picJsonObject = picsJsonArray.optJSONObject(i);
                int picWidth = picJsonObject.optInt("width");
                int picHeight = picJsonObject.optInt("height");
                // id and status are read but not kept.
                picJsonObject.optLong("id");
                picJsonObject.optInt("status");
                String path = picJsonObject.optString("url");
                ImageItem imageItem = new ImageItem();
                imageItem.width = picWidth;
                imageItem.height = picHeight;
                // An empty url leaves the item's path unset; attachView then skips loading for it,
                // but the item still counts toward "+n".
                if (!TextUtils.isEmpty(path)) {
                    imageItem.path = path;
                }
                imageItemArrayList.add(imageItem);
            }
        }
        return true;
    }


    @Override
    public void attachView() {
        // Logged on each bind; event_Z571 is logged separately when the card is tapped.
        RDM.stat("event_Z570", null, ReaderApplication.getApplicationImp());
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_hint_write_dynamic);
        TextView mTitleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_title_writer_dynamic);
        TextView mDescView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_desc_writer_dynamic);
        ImageView mLogoView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_logo_writer_dynamic);
        TextView mAuthorNameView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_name_writer_dynamic);
        ImageView mAuthorIdentifyView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_identify_writer_dynamic);
        TextView mGoodCountTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_phraise_writer_dynamic);
        TextView mCommentCountTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_reply_writer_dynamic);
        RelativeLayout mPicRelativeLayout = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_pics_writer_dynamic);
        TextView mPicCountView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_count_writer_dynamic);
        ImageView mPicView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_pics_writer_dynamic);
        // A tap anywhere on the card that is not taken by a child listener opens the comment
        // detail page.
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2CommentDetail(bid, commentid);
                RDM.stat("event_Z571", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        unifyCardTitle.setTitle("作家动态");
        unifyCardTitle.setRightPartVisibility(View.GONE);

        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        mDescView.setOnTouchListener(fixClickSpanOnTouchProblemListener);
        // Cleared explicitly when empty, so a reused view does not keep text from an earlier card.
        if (!TextUtils.isEmpty(mContentSpan)) {
            mDescView.setText(mContentSpan);
        } else {
            mDescView.setText("");
        }
        mTitleView.setMaxLines(2);
        // The title is capped at 2 lines, and the description takes what is left. A one-line title
        // allows 3 description lines. Any other count gives 2, including 0, which TextView reports
        // before the text has been laid out.
        if (mTitleView.getLineCount() == 1) {
            mDescView.setMaxLines(3);
        } else {
            mDescView.setMaxLines(2);
        }
        // The click listener is set only when an icon URL exists; without one, the default app
        // icon is shown.
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(icon,
                    mLogoView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            mLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAuthorPage();
                    StatProxy.onClick(v);
                }
            });
        } else {
            mLogoView.setImageResource(R.drawable.icon);
        }
        mAuthorNameView.setText(authorName);
        mAuthorIdentifyView.setImageResource(R.drawable.bookclub_comment_user_tag_author);
        // This is always set, but goToAuthorPage does nothing when authorId is empty.
        mAuthorNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAuthorPage();
                StatProxy.onClick(v);
            }
        });
        mGoodCountTextView.setText(getTotalCount(agreeCount) + "赞");
        mCommentCountTextView.setText(getTotalCount(replyCount) + "回复");
        if (getType().equals("1") && !imageItemArrayList.isEmpty()) {
            mPicRelativeLayout.setVisibility(View.VISIBLE);
            // Type "1" with at least one picture; without any the picture area is hidden. The
            // first one is the only picture drawn.
            ImageItem imageItem = imageItemArrayList.get(0);
            if (null != imageItem) {
                String path = imageItem.path;
                if (!TextUtils.isEmpty(path)) {
                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(path, mPicView,
                            ImageOptionsProvider.getInstance().getImageLoadingOptions());
                }
            }
            // Counts the pictures not shown. With 4 pictures the badge reads "+3"; with 1 picture
            // it is hidden.
            int count = imageItemArrayList.size() - 1;
            if (count >= 1) {
                mPicCountView.setText("+" + count);
            } else {
                mPicCountView.setVisibility(View.GONE);
            }
        } else {
            mPicRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the author's page with the name and icon URI-encoded into the query and authorId
     * inserted as is. An exception is only printed.
     */
    private void goToAuthorPage() {
        if (!TextUtils.isEmpty(authorId)) {
            //指向作家个人主页
            String url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", authorId, Uri.encode(authorName), Uri.encode(icon));
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats a count for display. Zero or negative gives "0". Values below 100000 are shown as
     * they are. Up to 999999 the result is in 万 with one decimal: 123456 + 500 = 123956, giving 12
     * and then 3956 / 1000 = 3, so "12.3万". A zero decimal is dropped, so 100000 gives "10万".
     */
    private String getTotalCount(long count) {
        StringBuilder builder = new StringBuilder();
        if (count <= 0) {
            builder.append(0);
        } else if (count < 100000) {
            builder.append(count);
        } else if (count < 1000000) {
            builder.append((count + 500) / 10000);
            long x = (count + 500) % 10000 / 1000;
            if (x != 0) {
                builder.append(".");
                builder.append(x);
            }
            builder.append("万");
        } else if (count < 99995000) {
            builder.append((int) ((count + 5000) / 10000));
            builder.append("万");
        } else {
            // In 亿 with one decimal: 250000000 + 5000000 = 255000000 gives 2 and then 5, so
            // "2.5亿". The lowest value here, 99995000, gives 104995000, so 1 with a zero decimal:
            // "1亿".
            builder.append((count + 5000000) / 100000000);
            long y = (count + 5000000) % 100000000 / 10000000;
            if (y != 0) {
                builder.append(".");
                builder.append(y);
            }
            builder.append("亿");
        }
        return builder.toString();
    }


    private void go2CommentDetail(String bid, String commentId) {
        // ctype is always 0. bid and commentId are appended without encoding, so an empty value
        // still produces the key with nothing after "=".
        final StringBuilder buf = new StringBuilder(
                "uniteqqgreader://nativepage/comment/detail?");
        buf.append("ctype=0").append("&bid=").append(bid)
                .append("&commentid=").append(commentId);
        try {
            Activity activity = getEvnetListener().getFromActivity();
            // With no host activity the tap does nothing. Other exceptions are caught and printed.
            if (activity != null) {
                URLCenter.excuteURL(activity, buf.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows one book-club post with a title, a body text, a source, a discussion count and an optional
 * image, and opens the post's qurl when tapped. parseData copies these from the card JSON.
 * attachView binds them to the cached views. After the title's first layout, it limits the body to
 * two lines or one, depending on how many lines the title takes. getTotalCount renders the reply
 * count with 万/亿 units.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class CommentSquareBookClubContentCard extends BaseCard {
    public CommentSquareBookClubContentCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    private String title;
    private String desc;
    private String source;
    /**
     * Filled with optInt from "replyCount" and widened to long; a missing key gives 0, which
     * displays as "0讨论".
     */
    private long tipCount;
    private String qurl;
    private String advIcon;

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_book_club_content_card;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A null object leaves all fields unchanged and makes parseData return false.
        if(null!=jsonObject) {
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            source = jsonObject.optString("source");
            tipCount = jsonObject.optInt("replyCount");
            qurl = jsonObject.optString("qurl");
            advIcon = jsonObject.optString("image");
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        RelativeLayout mContentContainerView = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(),R.id.content_view);
        ImageView mAdvIconView=(ImageView)ViewHolderUtils.findCachedView(getCardRootView(),R.id.iv_adv_icon);
        TextView mContentTitleTextView=(TextView) ViewHolderUtils.findCachedView(getCardRootView(),R.id.tv_content_title);
        TextView mContentContentTextView=(TextView)ViewHolderUtils.findCachedView(getCardRootView(),R.id.tv_content_text);
        TextView mSourceTextView=(TextView)ViewHolderUtils.findCachedView(getCardRootView(),R.id.tv_tip_from);
        TextView mTipCountTextView= (TextView)ViewHolderUtils.findCachedView(getCardRootView(),R.id.tv_tip_count);
        mContentTitleTextView.setText(title);
        // 标题占一行时正文显示两行，占两行时正文显示一行
        mContentTitleTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int i=mContentTitleTextView.getLineCount();
                if(i==1) {
                    mContentContentTextView.setMaxLines(2);
                }else if(i==2) {
                    mContentContentTextView.setMaxLines(1);
                }
                mContentTitleTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mContentContentTextView.setText(desc);
        mSourceTextView.setText(source);
        // For example, a count of 12345 shows as "1.2万讨论".
        mTipCountTextView.setText(getTotalCount(tipCount)+"讨论");
        // With an empty image URL nothing is loaded, so the image view keeps whatever it last
        // showed.
        if(!TextUtils.isEmpty(advIcon)) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(advIcon,mAdvIconView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }

        mContentContainerView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v)  {
               try {
                   // The click stat is recorded only when running qurl does not throw; a thrown
                   // exception is printed and the tap has no other effect.
                   URLCenter.excuteURL(getEvnetListener().getFromActivity(),qurl);
                   RDM.stat("event_Z222",null, ReaderApplication.getApplicationImp());
               }catch (Exception e) {
                     e.printStackTrace();
               }
            }
        });

        // Exposure stat, recorded on every attach.
        RDM.stat("event_Z221",null, ReaderApplication.getApplicationImp());

    }

    // 将数量格式化为带“万”/“亿”单位的文本
    private String getTotalCount(long count) {
        StringBuilder builder;
        builder = new StringBuilder();
        // Zero and negative counts both render as "0".
        if(count<=0) {
            builder.append(0);
        }else if (count<10000) {
            builder.append(count);

        }else if(count<1000000) {
            // Adding 500 rounds to the nearest thousand before the split. For example, 12345
            // becomes 12845, giving 1 and a tenths digit of 2845/1000 = 2, so "1.2万". A tenths
            // digit of 0 is dropped: 10000 becomes "1万", and 999999 becomes "100万".
            builder.append((500+count)/10000);
            long pospoint = (500+count)%10000 / 1000;
            if(pospoint != 0) {
                builder.append(".");
                builder.append(pospoint);
            }
            builder.append("万");

        }else if(count < 99995000) {
            builder.append((int)(5000 + count) / 10000);
            builder.append("万");
        }else {
            // Adding 5,000,000 rounds to the nearest ten million. For example, 123456789 gives 1
            // and a tenths digit of 2, so "1.2亿"; 99995000 gives 104995000, with a tenths digit of
            // 0, so "1亿".
            builder.append((5000000 + count) / 100000000);
            long pospoint = (5000000 + count) % 100000000 / 10000000;
            if(pospoint != 0) {
                builder.append(".");
                builder.append(pospoint);
            }
            builder.append("亿");
        }

        return builder.toString();
    }
}

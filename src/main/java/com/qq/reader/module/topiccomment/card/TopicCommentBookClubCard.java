/*
 * Topic-page version of the fans-club topic card. It uses its own layout, hides the topic tag, and
 * makes both the content area and the reply area open the comment detail page. attachView reuses
 * the parent's mContentListener, which this class supplies through createContentListener. On a
 * click, that listener logs a stat event and opens the detail screen when the card has a comment
 * id, and shows a toast when it does not.
 */
package com.qq.reader.module.topiccomment.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.topiccomment.view.TopicCommentTagView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;
import java.util.Map;

public class TopicCommentBookClubCard extends FansClubTopicCard {
    public TopicCommentBookClubCard(BaseNativePage baseNativePage, String id, int column) {
        super(baseNativePage, id, column);
    }

    @Override
    public void attachView() {
        // The parent binds the card first, and the lines after this call change parts of that
        // binding.
        super.attachView();
        View replyLayout = ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_clicklayout);
        if (replyLayout != null) {
            // The reply area gets the same listener as the content, so the listener tells the two
            // apart by view id.
            replyLayout.setOnClickListener(mContentListener);
        }
        ((TopicCommentTagView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_tag)).setVisibility(View.GONE);
    }

    /**
     * Answers false to the book-info padding check for this card.
     */
    protected boolean isShowBookInfoPadding() {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_bookclubitem;
    }

    @Override
    protected View.OnClickListener createContentListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty mId means there is no comment to open yet, so the else branch
                // only shows the comment_sending toast.
                if (TopicCommentBookClubCard.this.mId != null && TopicCommentBookClubCard.this.mId.length() > 0) {
                    int pos = TopicCommentBookClubCard.this.getCtype();
                    boolean showInput;
                    // The input box is requested only when the click is on the reply area of a
                    // comment that already has replies. A content click, or a comment with zero
                    // replies, opens the detail without it.
                    if (view.getId() == R.id.reply_clicklayout && TopicCommentBookClubCard.this.mReplycount > 0) {
                        showInput = true;
                    } else {
                        showInput = false;
                    }
                    Map<String, String> data = new HashMap<>();
                    // Without mForceTopicBean the stat event is still sent, with an empty map.
                    if (TopicCommentBookClubCard.this.mForceTopicBean != null) {
                        data.put("topic_id", String.valueOf(TopicCommentBookClubCard.this.mForceTopicBean.getTopicId()));
                        data.put("commit_id", TopicCommentBookClubCard.this.mId);
                    }
                    RDM.stat("event_C337", data, ReaderApplication.getApplicationImp());
                    JumpUtil.openCommentDetail(TopicCommentBookClubCard.this.getEvnetListener().getFromActivity(),
                            Long.valueOf(TopicCommentBookClubCard.this.mBookid), TopicCommentBookClubCard.this.mId,
                            pos, TopicCommentBookClubCard.this.contentUserNode.uid, 2, 20, showInput, 0, new JumpActivityParameter().setRequestCode(20100));
                } else {
                    String text = ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending);
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), text, 0).show();
                }

                // Runs on both branches, so every click is reported whether or not the page opens.
                StatProxy.onClick(view);

            }
        };
    }
}

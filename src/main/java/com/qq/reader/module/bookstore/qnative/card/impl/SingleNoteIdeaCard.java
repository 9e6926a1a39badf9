/*
 * A native bookstore card that shows one note or idea. parseData turns the card's JSON into a
 * NoteIdea with Gson and strips HTML from its two text fields, then attachView binds that model to
 * the views of the remark list item layout. When no model was parsed, attachView falls back to
 * fixed placeholder texts. Clicking the card logs a page-specific statistic and opens the note
 * detail screen with a source code derived from the bound page. The line limits are plain fields,
 * so setReplyAndOriginMaxLines only affects binds made after it is called.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.model.NoteIdea;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookNotePage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookClubPage;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.UserCircleImageView;

import org.json.JSONObject;

public class SingleNoteIdeaCard extends BaseCard {

    /**
     * Filled by parseData and null until then, which selects the placeholder branch in attachView.
     */
    private NoteIdea singleNoteIdea;

    /**
     * Line limits applied to the reply and original text on each attachView; the defaults are five
     * and two.
     */
    private int mReplyMaxLines = 5;
    private int mOriginMaxLines = 2;

    public SingleNoteIdeaCard(BaseNativePage bindPage, String card_s) {
        super(bindPage, card_s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_remarklistitem;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        Gson gson = new Gson();
        // Round-trips through the JSON string so Gson can map the field names straight onto
        // NoteIdea.
        singleNoteIdea = gson.fromJson(jSONObject.toString(), NoteIdea.class);
        //绑定的卡片id
        setCardId(singleNoteIdea.getId());

        // HTML is converted once here, so attachView receives plain text rather than markup.
        singleNoteIdea.setOriginalContent(ReplyTextBuilder.convertHtmlToText(singleNoteIdea.getOriginalContent()));
        singleNoteIdea.setReplyContent(ReplyTextBuilder.convertHtmlToText(singleNoteIdea.getReplyContent()));
        return true;
    }

    @Override
    public void attachView() {
        final View rootView = getCardRootView();

        UserCircleImageView ivAvatar = (UserCircleImageView) ViewHolderUtils.findCachedView(rootView, R.id.iv_note_author_avatar);
        TextView tvAuthor = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_note_author_name);
        LinearLayout llPrivate = (LinearLayout) ViewHolderUtils.findCachedView(rootView, R.id.ll_note_private);
        TextView tvPublishDate = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_note_create_time);
        TextView tvReplyContent = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_note_reply_content);
        TextView tvOriginContent = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_note_original_content);
        TextView tvChapterContent = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_note_chapter_name);
        LinearLayout llReplyLikeButtons = (LinearLayout) ViewHolderUtils.findCachedView(rootView, R.id.ll_reply_and_like);
        TextView tvReplyNum = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_note_reply_num);
        TextView tvLikeNum = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.tv_note_like_num);

        if (singleNoteIdea != null) {
            String imgUrl = singleNoteIdea.getAvatarUrl();
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(imgUrl, ivAvatar, ImageOptionsProvider.getInstance().getAuthorHeadFallbackOptions());
            tvAuthor.setText(singleNoteIdea.getAuthorName());
            // Private notes show the private marker. The next line reads this visibility back, so
            // the order matters: the reply and like buttons appear only for public notes.
            llPrivate.setVisibility(singleNoteIdea.isPrivate() ? View.VISIBLE : View.GONE);
            tvChapterContent.setText(singleNoteIdea.getChapterName());
            llReplyLikeButtons.setVisibility(llPrivate.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            tvPublishDate.setText(singleNoteIdea.getCreateTime());

            //有用户标签
            ImageView avatarTag = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.avatar_text);
            // The author badge needs both the author flag and a book-club page; everywhere else it
            // is hidden, so a reused view does not keep an old badge.
            if (singleNoteIdea.isAuthor() && getBindPage() instanceof BookClubPage) {
                avatarTag.setVisibility(View.VISIBLE);
                avatarTag.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            } else {
                avatarTag.setVisibility(View.GONE);
            }

            //设置回复内容
            ReplyTextBuilder.ReplyInfo replyInfo = null;
            // Reply attribution exists only when a reply user id is present. The shown name is the
            // alternate name when one exists, and the flag passed along records which name was
            // used.
            if (singleNoteIdea != null && !TextUtils.isEmpty(singleNoteIdea.getReplyUserId())) {
                String replierName = singleNoteIdea.hasReplyUserAltName() ? singleNoteIdea.getReplyUserAltName() : singleNoteIdea.getReplyUserName();
                replyInfo = new ReplyTextBuilder.ReplyInfo(singleNoteIdea.getReplyUserId(), replierName, singleNoteIdea.hasReplyUserAltName());
            }

            //设置原文内容
            ReplyTextBuilder.ReplyInfo replyOrigin = null;
            // The same rule applies to the user of the original text. Both infos feed
            // buildReplyText below, while only the reply info is used for the reply line.
            if (singleNoteIdea != null && !TextUtils.isEmpty(singleNoteIdea.getOriginUserId())) {
                String replierName = singleNoteIdea.hasOriginUserAltName() ? singleNoteIdea.getOriginUserAltName() : singleNoteIdea.getOriginUserName();
                replyOrigin = new ReplyTextBuilder.ReplyInfo(singleNoteIdea.getOriginUserId(), replierName, singleNoteIdea.hasOriginUserAltName());
            }

            String replyContent = singleNoteIdea.getReplyContent();
            // A null or empty reply hides the reply line entirely. Otherwise it is rendered with a
            // badge and given a touch listener so links inside the text respond to taps.
            if (replyContent != null && !TextUtils.isEmpty(replyContent)) {
                tvReplyContent.setMaxLines(mReplyMaxLines);
                tvReplyContent.setText(
                        ReplyTextBuilder.buildReplyTextWithBadge(getEvnetListener().getFromActivity(), false, replyContent, replyInfo, tvReplyContent.getTextSize())
                );
                tvReplyContent.setVisibility(View.VISIBLE);
                tvReplyContent.setOnTouchListener(ReplyTextBuilder.createLinkTouchListener());
            } else {
                tvReplyContent.setVisibility(View.GONE);
            }

            // The limit applies to both branches. Plain originals are set as they are; others are
            // rebuilt with reply and origin attribution and get the link touch listener.
            tvOriginContent.setMaxLines(mOriginMaxLines);
            if (singleNoteIdea.isPlainTextOriginal()) {
                tvOriginContent.setText(singleNoteIdea.getOriginalContent());
            } else {
                CharSequence result = ReplyTextBuilder.buildReplyText(getEvnetListener().getFromActivity(),
                        singleNoteIdea.getOriginalContent(), replyInfo, replyOrigin, tvOriginContent.getTextSize());
                tvOriginContent.setText(result);
                tvOriginContent.setOnTouchListener(ReplyTextBuilder.createLinkTouchListener());
            }

            // Counts are passed through CountFormatter before being prefixed with the reply and
            // like labels.
            tvReplyNum.setText("回复" + CountFormatter.format(singleNoteIdea.getReplyCount()));
            tvLikeNum.setText("赞" + CountFormatter.format(singleNoteIdea.getLikeCount()));
        } else {
            //发表时间
            tvPublishDate.setText("1天前");
            //回复内容
            tvReplyContent.setText("默认回复内容");
            //原文内容
            tvOriginContent.setText("默认原文内容");

            //回复数
            tvReplyNum.setText("回复" + 0);
            //点赞数
            tvLikeNum.setText("赞" + 0);
        }
        //卡片的事件处理
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Source code for the detail screen: 1 from a book note page, 3 from a book club
                // page, and -1 from any other page, which also logs no event.
                int from = -1 ;

                if(getBindPage() instanceof BookNotePage ){
                    from = 1 ;
                    RDM.stat("event_Z75", null, ReaderApplication.getApplicationImp());
                }else if(getBindPage() instanceof BookClubPage){
                    from = 3 ;
                    RDM.stat("event_Z80", null, ReaderApplication.getApplicationImp());
                }

                // Without a model there is no id to open, so only the click statistic below is
                // recorded.
                if (singleNoteIdea != null) {
                    JumpUtil.openNoteDetail(getEvnetListener().getFromActivity(), singleNoteIdea.getId(), singleNoteIdea.getBookId(), from, null);
                }
                StatProxy.onClick(v);
            }
        });
    }


    /**
     * Call before attachView; the values are read there and are not pushed to views already bound.
     */
    public void setReplyAndOriginMaxLines(int replyMaxLines, int originMaxLines) {
        this.mReplyMaxLines = replyMaxLines;
        this.mOriginMaxLines = originMaxLines;
    }
}

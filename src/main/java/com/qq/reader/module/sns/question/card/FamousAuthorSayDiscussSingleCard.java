/*
 * Shows one discussion entry as a single book-style row. It uses the same row binding as the
 * three-row discuss card, but reads question and answer straight from the card's own JSON object
 * instead of a "qaList" array. There is no title bar or "look more" jump. Tapping the row opens
 * the question detail.
 */
package com.qq.reader.module.sns.question.card;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.data.AudioData;

import org.json.JSONObject;

public class FamousAuthorSayDiscussSingleCard extends BaseCard {

    private String title;
    private String recommend;
    /**
     * Only one slot exists, so attachView always addresses index 0.
     */
    private int[] bookIds = new int[]{R.id.book_0};
    private AudioData data;
    private boolean showBottomDivider;
    private int columnId;

    public FamousAuthorSayDiscussSingleCard(BaseNativePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_discuss_signle;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        recommend = json.optString("recommend");
        title = json.optString("title");
        // The card's JSON object itself is passed to AudioData.parse, so question and answer
        // fields sit at the top level alongside "title" and "recommend".
        data = new AudioData();
        data.parse(json);
        return true;
    }

    @Override
    public void attachView() {
        // Unlike the other discuss card, there is no check for a missing root view before binding,
        // so parseData must have run and the view must exist.
        final View viewById = ViewHolderUtils.findCachedView(getCardRootView(), bookIds[0]);
        viewById.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                JumpUtil.goQuestionDetail(getEvnetListener().getFromActivity(),
                        data.getQuestion().getId());
                // A tap opens the question detail and reports event_z473.
                RDM.stat("event_z473", null, ReaderApplication.getApplicationImp());
            }
        });
        // The single slot is always made visible, since this card always holds one entry.
        viewById.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DisplayUtils.getBookCoverUrl(data.getAnswer().getBookId()),
                (ImageView) ViewHolderUtils.findCachedView(viewById, R.id.book_cover)
                , ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.title)).setText(data.getAnswer().getTitle());
        ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.content)).setText(getQuestionContent(data.getQuestion().getContent()));
        // Falls back to the bundled default avatar when the asker icon is empty, so a reused view
        // does not keep an earlier image.
        if(!TextUtils.isEmpty(data.getQuestion().getAskerIcon())){
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(data.getQuestion().getAskerIcon(),
                    (ImageView) ViewHolderUtils.findCachedView(viewById, R.id.asker_icon),
                    ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
        }else{
            ((ImageView)ViewHolderUtils.findCachedView(viewById, R.id.asker_icon)).
                    setImageResource(R.drawable.default_avatar);
        }

        ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.price)).setText(String.format
                (ReaderApplication.getApplicationImp().getString(R.string.common_qa_cost)
                        , data.getQuestion().getPrice()));
        ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.count)).setText(String.format
                (ReaderApplication.getApplicationImp().getString(R.string.common_qa_listen_count)
                        , data.getAnswer().getListenCount()));
        // The row is always the only and last row, so its separator is always hidden. INVISIBLE
        // keeps its space, matching the last row of the three-row card.
        View smallerLine = ViewHolderUtils.findCachedView(viewById, R.id.smaller_line);
        smallerLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Same prefix styling as the three-row card: the color span covers indices 0 to 3, the "提问："
     * prefix only, followed by a space and the question text.
     */
    private SpannableStringBuilder getQuestionContent(String content) {
        SpannableStringBuilder questionContent = new SpannableStringBuilder("提问：");
        questionContent.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().
                        getResources().getColor(R.color.text_color_c201)),
                0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionContent.append(" ");
        questionContent.append(content);
        return questionContent;
    }
}

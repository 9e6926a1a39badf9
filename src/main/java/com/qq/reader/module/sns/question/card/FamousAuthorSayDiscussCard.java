/*
 * Shows up to three discussion entries, each a question with its answer, as book-style rows under
 * a unified title bar. parseData adds one AudioData per "qaList" element. attachView hides all
 * three row slots, then fills and shows one slot per entry, up to three. The host sets columnId
 * and the divider flag through ColumnCard. The "look more" jump passes every parsed question id as
 * a comma-joined string, including entries that did not fit in the three rows.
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
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.data.AudioData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorSayDiscussCard extends BaseCard implements ColumnCard {

    private String title;
    private String recommend;
    /**
     * Layout ids of the three row slots; their count caps how many entries are displayed.
     */
    private int[] bookIds = new int[]{R.id.book_0, R.id.book_1, R.id.book_2};
    /**
     * Filled in order by parseData; index i here is shown in slot bookIds[i].
     */
    private List<AudioData> data = new ArrayList<>();
    private boolean showBottomDivider;
    private int columnId;
    public FamousAuthorSayDiscussCard(BaseNativePage nativePage, String cardId) {
        super(nativePage, cardId);
    }


    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_discuss;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        recommend = json.optString("recommend");
        title = json.optString("title");
        // Each qaList element is appended as a new AudioData in array order; the list is not
        // cleared first.
        JSONArray qaList = json.optJSONArray("qaList");
        int length = qaList.length();
        for (int i = 0; i < length; i++) {
            AudioData tempData = new AudioData();
            tempData.parse(qaList.optJSONObject(i));
            data.add(tempData);
        }
        return true;
    }

    @Override
    public void attachView() {
        if (getCardRootView() != null) {
            UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(),R.id.card_title);
            unifyCardTitle.setTitle(title);
            unifyCardTitle.setSubTitle(recommend);
            unifyCardTitle.setRightIconLookMore();
            // Opens the column's list with this card's title, columnId and all question ids, then
            // reports event_z472.
            unifyCardTitle.setRightIconClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.goFamousAuthorSayList(getEvnetListener().getFromActivity(),
                            title, columnId, null, getIds());
                    RDM.stat("event_z472", null, ReaderApplication.getApplicationImp());
                }
            });

            // All slots are hidden first, so slots without an entry stay hidden. With two entries,
            // for example, slots 0 and 1 are shown and slot 2 stays GONE.
            for (int bookId : bookIds) {
                View viewById = ViewHolderUtils.findCachedView(getCardRootView(), bookId);
                viewById.setVisibility(View.GONE);
            }

            // Loops over min(entries, 3) slots. With five entries only the first three are shown.
            for (int i = 0; i < Math.min(data.size(), bookIds.length); i++) {
                final AudioData audio = data.get(i);
                final View viewById = ViewHolderUtils.findCachedView(getCardRootView(), bookIds[i]);
                // Each row opens the detail of its own question and reports event_z471; the final
                // local audio binds the right entry to each listener.
                viewById.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        JumpUtil.goQuestionDetail(getEvnetListener().getFromActivity(),
                                audio.getQuestion().getId());
                        RDM.stat("event_z471", null, ReaderApplication.getApplicationImp());
                    }
                });
                viewById.setVisibility(View.VISIBLE);
                // The cover image is built from the answer's book id through
                // DisplayUtils.getBookCoverUrl.
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DisplayUtils.getBookCoverUrl(audio.getAnswer().getBookId()),
                        (ImageView) ViewHolderUtils.findCachedView(viewById, R.id.book_cover)
                        , ImageOptionsProvider.getInstance().getImageLoadingOptions());
                ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.title)).setText(audio.getAnswer().getTitle());
                ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.content)).setText(getQuestionContent(audio.getQuestion().getContent()));
                // Uses the asker's avatar when one is present, otherwise the bundled default
                // avatar. Setting it explicitly keeps a reused view from showing an old image.
                if(!TextUtils.isEmpty(audio.getQuestion().getAskerIcon())){
                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(audio.getQuestion().getAskerIcon(),
                            (ImageView) ViewHolderUtils.findCachedView(viewById, R.id.asker_icon),
                            ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
                }else{
                    ((ImageView)ViewHolderUtils.findCachedView(viewById, R.id.asker_icon)).
                            setImageResource(R.drawable.default_avatar);
                }

                ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.price)).setText(String.format
                        (ReaderApplication.getApplicationImp().getString(R.string.common_qa_cost)
                                , audio.getQuestion().getPrice()));
                ((TextView) ViewHolderUtils.findCachedView(viewById, R.id.count)).setText(String.format
                        (ReaderApplication.getApplicationImp().getString(R.string.common_qa_listen_count)
                                , audio.getAnswer().getListenCount()));
                // Only the last visible row hides its small separator. INVISIBLE keeps its space,
                // and VISIBLE on the other rows restores separators on reuse. With two entries,
                // row 0 shows its line and row 1 hides it.
                if(i== Math.min(data.size(), bookIds.length)-1){
                    View smallerLine = ViewHolderUtils.findCachedView(viewById, R.id.smaller_line);
                    smallerLine.setVisibility(View.INVISIBLE);
                } else {
                    ViewHolderUtils.findCachedView(viewById, R.id.smaller_line).setVisibility(View.VISIBLE);
                }
            }

            if (showBottomDivider) {
                View viewById = ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider);
                viewById.setVisibility(View.VISIBLE);
            } else {
                View viewById = ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider);
                // The bottom divider is hidden with INVISIBLE here, so its space is kept even when
                // hidden.
                viewById.setVisibility(View.INVISIBLE);
            }

            // Exposure event_z470 is reported on every attachView.
            RDM.stat("event_z470", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Builds "提问：", a space, then the content. The color span covers indices 0 to 3, exactly the
     * three prefix characters, and EXCLUSIVE_EXCLUSIVE keeps the appended text uncolored.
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
    @Override
    public void setBottomDividerState(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    @Override
    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    /**
     * Joins every question id with a comma after each one, so ids a and b give "a,b,", and an
     * empty list gives "".
     */
    private String getIds() {
        StringBuilder temp = new StringBuilder();
        if(data!=null) {
            for (AudioData audio : data) {
                temp.append(audio.getQuestion().getId()).append(",");
            }
        }
        return temp.toString();
    }
}

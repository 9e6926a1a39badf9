/*
 * Builds a card that shows three author answers under a title with a subtitle and a look-more
 * icon, each answer with an avatar, a name and question text. parseData reads "recommend", "title"
 * and the "qaList" array into AudioData entries, and it accepts the card only when at least three
 * were parsed. attachView relies on that check: it binds entries 0 to 2 to three fixed containers,
 * sets their width from AppConfig.failCount, and wires each container to the question detail
 * screen. The look-more icon opens a list screen using the title, the column id given through
 * setColumnId and the ids built by getIds.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.data.AudioData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorSaySingCard extends BaseCard implements ColumnCard {
    private boolean showBottomDivider;
    private String title;
    private int columnId;
    private String recommend;
    /**
     * The four id arrays are indexed together: index i addresses the avatar, name, question and
     * container of the i-th shown entry.
     */
    private int[] authorIcons = new int[]{R.id.author_avatar_a, R.id.author_avatar_b, R.id.author_avatar_c};
    private int[] authorNames = new int[]{R.id.author_name_a, R.id.author_name_b, R.id.author_name_c};
    private int[] question = new int[]{R.id.author_question_a, R.id.author_question_b, R.id.author_question_c};
    private int[] contentContainers = new int[]{R.id.content_container_a, R.id.content_container_b, R.id.content_container_c};
    /**
     * Holds every parsed entry in order; only the first three are shown, but getIds sends all of
     * them.
     */
    private List<AudioData> data = new ArrayList<>();

    public FamousAuthorSaySingCard(BaseNativePage bindPage, String dataType) {
        super(bindPage, dataType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_sing;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        recommend = jsonObject.optString("recommend");
        title = jsonObject.optString("title");
        JSONArray qaList = jsonObject.optJSONArray("qaList");
        int length = qaList.length();


        for (int i = 0; i < length; i++) {
            AudioData audioData = new AudioData();
            JSONObject optJSONObject = qaList.optJSONObject(i);
            audioData.parse(optJSONObject);
            data.add(audioData);
        }


        // the card shows exactly three items
        return data.size() >= 3;
    }

    @Override
    public void attachView() {
        if (getCardRootView() == null)
            return;
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setTitle(this.title);
        cardTitle.setSubTitle(recommend);
        cardTitle.setRightIconLookMore();
        cardTitle.setRightIconClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Reads title and columnId when the click happens, so a setColumnId call made
                // after binding is still picked up.
                JumpUtil.goFamousAuthorSayList(getEvnetListener().getFromActivity(), FamousAuthorSaySingCard.this.title, FamousAuthorSaySingCard.this.columnId, null, getIds());
                RDM.stat("event_z480", null, ReaderApplication.getApplicationImp());
            }
        });

        // the three containers share the remaining width equally
        int padding = DisplayUtils.dp2px(98.0F);
        // Subtracts 98dp from AppConfig.failCount and splits the rest three ways. For example,
        // 1080 minus 294 px (98dp at density 3) leaves 786, so each container gets 262 px, and
        // integer division drops any remainder.
        int width = (AppConfig.failCount - padding) / 3;
        // Indexes 0 to 2 directly; the size check in parseData is what keeps data.get(i) in range.
        for (int i = 0; i < 3; i++) {
            final AudioData audio = data.get(i);
            View contentContainer = ViewHolderUtils.findCachedView(getCardRootView(), contentContainers[i]);
            contentContainer.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    JumpUtil.goQuestionDetail(getEvnetListener().getFromActivity(), audio.getQuestion().getId());
                    RDM.stat("event_z479", null, ReaderApplication.getApplicationImp());
                }
            });

            // Changing the layout params alone does not resize the view; requestLayout makes the
            // new width take effect.
            contentContainer.getLayoutParams().width = width;
            contentContainer.requestLayout();
            ImageView authorIcon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), authorIcons[i]);
            // An empty URL, or the literal text "null" in any letter case, falls back to the
            // bundled default avatar instead of being passed to ImageLoader.
            if (TextUtils.isEmpty(audio.getAuthor().getIconUrl()) || String.valueOf(audio.getAuthor().getIconUrl()).toLowerCase().equals("null")) {
                authorIcon.setImageResource(R.drawable.author_head_default);
            } else
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(audio.getAuthor().getIconUrl(), authorIcon, ImageOptionsProvider.getInstance().getAuthorAvatarOptions());
            ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), authorNames[i])).setText(String.valueOf(audio.getAuthor().getName()));
            ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), question[i])).setText(String.valueOf(audio.getQuestion().getContent()));
        }

        if (showBottomDivider) {
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.VISIBLE);
        } else {
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.GONE);
        }
        // Recorded on each attachView call that gets past the root view check.
        RDM.stat("event_z478", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Puts a comma after the question id of every parsed entry, so ids 11, 12 and 13 give
     * "11,12,13,"; with no entries the result is an empty string.
     */
    private String getIds() {
        StringBuilder stringBuilder = new StringBuilder();
        if (data != null) {
            for (AudioData audioData : data) {
                stringBuilder.append(audioData.getQuestion().getId()).append(",");
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public void setBottomDividerState(boolean isVisible) {
        showBottomDivider = isVisible;
    }

    @Override
    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }
}

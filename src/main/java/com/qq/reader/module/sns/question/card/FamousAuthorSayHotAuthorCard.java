/*
 * Builds a bookstore card that shows up to three authors under a unified title, each with an
 * intro, an icon and a question button. parseData turns the "authors" JSON array into AuthorData
 * entries kept in mAuthorDatas, filling any blank intro with one of three fixed prompt texts
 * picked at random. attachView does nothing until the card has a root view; after that it binds
 * the first three entries to the three author slots, wires their clicks to the author page or the
 * audio question screen, and records stat events. The divider flag and column id are set from
 * outside through the ColumnCard methods.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.card.view.AudioAuthorStateView;
import com.qq.reader.module.sns.question.data.AuthorData;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorSayHotAuthorCard extends BaseCard implements ColumnCard {
    private boolean showBottomDivider;
    private String title;
    private int columnId;
    /**
     * Slot view ids, indexed in step with containerId and with mAuthorDatas; their length of three
     * caps how many authors are shown.
     */
    private int[] authorIds = new int[]{R.id.hot_author_a, R.id.hot_author_b, R.id.hot_author_c};
    private int[] containerId = new int[]{R.id.ll_container_0, R.id.ll_container_1, R.id.ll_container_2};
    /**
     * Fallback intros; parseData picks one per author with random.nextInt(3), so two authors can
     * get the same text.
     */
    private String[] randomStr = new String[]{"提个让我刻骨铭心的问题，咱们的缘分就开始了", "想知道更多隐藏剧情吗？给你个机会，戳一下右边的提问按钮试试", "想要听听我的声音？没问题，向我提问，我也有话对你说"};
    /**
     * Filled by parseData in JSON order and read by attachView by index.
     */
    private List<AuthorData> mAuthorDatas = new ArrayList<>();

    public FamousAuthorSayHotAuthorCard(BaseNativePage bindPage, String dataType) {
        super(bindPage, dataType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_hot_author;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        title = jsonObject.optString("title");
        JSONArray authors = jsonObject.optJSONArray("authors");
        int length = authors.length();
        // One Random serves the whole loop, and each blank intro draws from randomStr on its own.
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            JSONObject authorObj = authors.optJSONObject(i);
            AuthorData authorData = new AuthorData();
            authorData.parseData(authorObj);
            // authors without their own text get one of the default prompts
            if (TextUtils.isEmpty(authorData.getIntro())) {
                authorData.setIntro(randomStr[random.nextInt(randomStr.length)]);
            }
            mAuthorDatas.add(authorData);
        }
        // Always true, so the card is kept even when the array is empty; attachView then leaves
        // every slot hidden.
        return true;
    }

    @Override
    public void attachView() {
        if (getCardRootView() == null)
            return;
        // Hide all three slots first so that slots with no matching author stay gone when the view
        // is bound again.
        for (int i = 0; i < authorIds.length; i++) {
            ViewHolderUtils.findCachedView(getCardRootView(), authorIds[i]).setVisibility(View.GONE);
        }
        // Example: with two authors min is 2, so slots a and b are shown and c stays hidden; with
        // five authors only the first three are bound.
        int min = Math.min(authorIds.length, mAuthorDatas.size());
        for (int i = 0; i < min; i++) {
            AudioAuthorStateView audioAuthorStateView = ((AudioAuthorStateView) ViewHolderUtils.findCachedView(getCardRootView(), authorIds[i]));
            // author is a fresh local on each pass, so each listener below acts on its own slot's
            // author.
            AuthorData author = mAuthorDatas.get(i);
            audioAuthorStateView.setVisibility(View.VISIBLE);
            audioAuthorStateView.setAuthorData(author, false);
            audioAuthorStateView.setIconListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), String.valueOf(author.getAuthorId()), author.getName(), author.getIconUrl(), null);
                    RDM.stat("event_z483", null, ReaderApplication.getApplicationImp());
                }
            });
            audioAuthorStateView.setButttonListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    JumpUtil.openAudioQuestion(getEvnetListener().getFromActivity(), author.getAuthorId());
                    RDM.stat("event_z483", null, ReaderApplication.getApplicationImp());
                }
            });

            // The whole container opens the same audio question screen as the button, but through
            // a plain listener with no debounce, and it also reports the click to StatProxy.
            ViewHolderUtils.findCachedView(getCardRootView(), containerId[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.openAudioQuestion(getEvnetListener().getFromActivity(), author.getAuthorId());
                    RDM.stat("event_z483", null, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(view);
                }
            });
        }
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setTitle(this.title);
        cardTitle.setRightIconVisibility(View.GONE);
        cardTitle.setRightTextVisibility(View.GONE);
        // Reads the flag set by setBottomDividerState, so that call must come before attachView to
        // affect this bind.
        if (showBottomDivider) {
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.VISIBLE);
        } else {
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.GONE);
        }
        // Recorded once per attachView call that gets past the root view check.
        RDM.stat("event_z482", null, ReaderApplication.getApplicationImp());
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

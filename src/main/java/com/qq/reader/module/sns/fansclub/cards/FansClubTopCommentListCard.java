/*
 * Turns a JSON "data" array into a list of comment rows and draws them into one container.
 * parseData builds a CommentItem per array entry, with an optional nested CommentInfo parsed from
 * the entry's "comment" object. attachView then inflates one row per item through getItem, which
 * sets an icon from the item's icon code and the title from the comment. Each row's click builds a
 * Bundle for a reply page and reports stats. attachView reads the item list, so parseData has to
 * have run first.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description:书圈下置顶评论列表
 */
public class FansClubTopCommentListCard extends BaseCommentCard {
    /**
     * Icon codes compared with CommentItem.icon in getItem; 36, 37 and 39 each pick a drawable,
     * and any other code leaves the icon view as the layout inflated it.
     */
    private static final int ICON_1 = 36;//打赏
    private static final int ICON_2 = 37;//精华贴
    private static final int ICON_3 = 38;
    private static final int ICON_4 = 39;//置顶
    private LinearLayout mRootview;
    public ArrayList<ReplyItem> mReplylist = new ArrayList(3);

    /**
     * One entry of the data array: type and icon come from the entry itself, while comment stays
     * null when the entry has no "comment" object, a case getItem and the click handler both
     * check.
     */
    class CommentItem extends CardItem {
        int type;
        int icon;
        CommentInfo comment;
        @Override
        public void parseData(JSONObject object) {
            JSONObject comm = object.optJSONObject("comment");
            if(comm != null){
                comment = new CommentInfo();
                comment.parseJson(comm);
            }
            // optInt gives 0 for a missing key, so an entry without "icon" matches no case in
            // getItem's switch.
            type = object.optInt("type");
            icon = object.optInt("icon");
        }

    }

    /**
     * Plain holder for one comment's fields, filled only by parseJson; a null json leaves every
     * field at its default.
     */
    class CommentInfo {
        int type;
        int icon;
        String title;
        String content;
        UserNode user;
        int subtype;
        int better;
        int authorTag;
        int agree;
        int replyCount;
        String commentId;
        long bid;
        long createTime;
        long lastReplyTime;
        int status;
        /**
         * Holds -1 only until parseJson runs, which then overwrites it with optInt, giving 0 when
         * the key is missing.
         */
        int agreeStatus = -1;
        boolean hasReward = false;
        int reward;
        public void parseJson(JSONObject json){
            if (json != null) {
                type = json.optInt("type");
                icon = json.optInt("icon");
                title = json.optString("title");
                content = json.optString("content");
                // A UserNode is always created here, so user is non-null after parseJson; the
                // click handler depends on that when it reads uid.
                user = new UserNode(json.optJSONObject("user"));
                subtype = json.optInt("subtype");
                // Html.fromHtml turns markup into plain text, for example "<b>Hi</b>" becomes
                // "Hi"; if it throws, the raw optString values (empty for missing keys) are kept.
                try {
                    content = Html.fromHtml(content).toString();
                    title = Html.fromHtml(title).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty title falls back to the content, so a comment with body text only still
                // gets a row title.
                if (TextUtils.isEmpty(title))
                    title = content;
                better = json.optInt("better");
                authorTag = json.optInt("authortag");
                agree = json.optInt("agree");
                replyCount = json.optInt("replycount");
                commentId = json.optString("commentid");
                bid = json.optLong("bid");
                createTime = json.optLong("createtime");
                lastReplyTime = json.optLong("lastreplytime");
                status = json.optInt("status");
                agreeStatus = json.optInt("agreestatus");
                // hasReward is true only for reward above zero: reward 5 gives true, 0 or -3 give
                // false, and a missing key gives reward 0 and false.
                if(json.has("reward")){
                    reward = json.optInt("reward");
                    if(reward > 0){
                        hasReward = true;
                    }else{
                        hasReward = false;
                    }

                }else{
                    hasReward = false;
                    reward = 0;
                }
            }
        }
    }

    public FansClubTopCommentListCard(BaseNativePage parentPage, String dispName, int dimension) {
        super(parentPage, dispName,dimension);
        setCardId(dispName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookclubspecailcommentlayout;
    }


    @Override
    protected boolean parseData(final JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        getItemList().clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject childJson = array.optJSONObject(i);
            if (childJson == null)
                continue;
            CommentItem item = new CommentItem();
            item.parseData(childJson);
            getItemList().add(item);
        }
        return true;
    }

    @Override
    public void attachView() {
        mRootview = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.container);
        // Removing the old rows keeps a repeated attachView from stacking duplicates in the
        // container.
        mRootview.removeAllViews();
        int i = 0;
        for (CardItem item : getItemList()) {
            final CommentItem commentItem = (CommentItem) item;
            View view = getItem(commentItem);
            View bottomView = view.findViewById(R.id.bottomline);
            // Only the last row shows its bottom line: with 3 items, index 2 is visible and
            // indexes 0 and 1 are gone.
            bottomView.setVisibility(i == getItemList().size() - 1 ? View.VISIBLE: View.GONE);
            mRootview.addView(view);
            i++;
        }
    }

    /**
     * Inflates a new row on every call with no view reuse; the row's click handler captures
     * commentItem.
     */
    private View getItem(final CommentItem commentItem) {
        LayoutInflater inflater =  LayoutInflater.from(ReaderApplication.getApplicationImp());
        View view = inflater.inflate(R.layout.bookclub_speciallist_item, null);
        if(view != null){
            ImageView iconView = (ImageView) view.findViewById(R.id.speciialcommenticon);
            TextView titleView = (TextView) view.findViewById(R.id.speciialcommenttitle);

            switch (commentItem.icon){
                case (ICON_1):
                    iconView.setImageResource(R.drawable.bookclub_reward_tag);
                    break;
                case (ICON_2):
                    iconView.setImageResource(R.drawable.bookclub_hotcoment_tag);
                    break;
                case (ICON_4):
                    iconView.setImageResource(R.drawable.bookclub_top_tag);
                    break;

            }
            // The title is set only for a comment with a non-empty title. Its max width is the
            // screen width less 52dp, for example 1080px minus 156px at density 3 gives 924px. The
            // stripped text is written back into the model before emotion parsing at the view's
            // text size.
            if(commentItem.comment != null && !TextUtils.isEmpty(commentItem.comment.title)){
                titleView.setMaxWidth(ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().widthPixels - dip2px(52));
                Spanned html =  Html.fromHtml(commentItem.comment.title);
                commentItem.comment.title = html.toString();
                titleView.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), commentItem.comment.title, titleView.getTextSize()));
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A row without a comment does nothing when tapped.
                    if (commentItem.comment == null)
                        return;
                    long bid = commentItem.comment.bid;
                    String commentid = commentItem.comment.commentId;
                    String uid = commentItem.comment.user.uid;
                    // The bundle names the target page and carries ctype, book id, comment id,
                    // author uid and a title string; doAction hands it to the card's event
                    // listener.
                    Bundle localBundle = new Bundle();
                    NativeUrlBuilder jsonObjectBuilder = new NativeUrlBuilder(
                            localBundle);
                    localBundle
                            .putString(
                                    "KEY_JUMP_PAGENAME",
                                    "bookclubreply");
                    localBundle.putInt("CTYPE",
                            getCtype());
                    localBundle.putLong(
                            "URL_BUILD_PERE_BOOK_ID",
                            bid);
                    localBundle.putString("COMMENT_ID",
                            commentid);
                    localBundle.putString(
                            "PARA_TYPE_COMMENT_UID", uid);
                    localBundle.putString(
                            "LOCAL_STORE_IN_TITLE", ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubdetail));
                    jsonObjectBuilder.doAction(getEvnetListener());
                    doStatClick();
                    StatProxy.onClick(v);

                }
            });

        }
        return view;
    }

    /**
     * Adds 0.5 before truncating, so the value rounds to the nearest pixel: 52dp at density 1.5
     * gives 78.0 + 0.5, cast to 79.
     */
    private static int dip2px(float dpValue) {
        final float scale = ReaderApplication.getApplicationImp()
                .getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Protected so a subclass can report another event for the same row click.
     */
    protected void doStatClick() {
        RDM.stat("event_Z280", null, ReaderApplication.getApplicationImp());
    }
}

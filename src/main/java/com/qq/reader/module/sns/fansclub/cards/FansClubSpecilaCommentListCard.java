/*
 * Lists a few highlighted fan-club comments as tappable rows. parseData turns each entry of the
 * "data" array into a CommentItem holding its type, icon and a parsed CommentInfo. attachView
 * rebuilds the container with one inflated row per item. Each row shows an icon chosen by the
 * item's icon code and the comment title with emoticons. A tap opens the reply page for that
 * comment and records a click statistic.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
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

public class FansClubSpecilaCommentListCard extends BaseCommentCard
{
    private LinearLayout mRootview;
    private static final int ICON_1 = 36;
    private static final int ICON_2 = 37;
    private static final int ICON_3 = 38;
    private static final int ICON_4 = 39;
    public ArrayList<ReplyItem> mReplylist = new ArrayList<ReplyItem>(3);
    
    public FansClubSpecilaCommentListCard(BaseNativePage nativePage, String cardRootName,
            int ctype)
    {
        super(nativePage, cardRootName, ctype);
        // The card id is the same string as the root name.
        this.setCardId(cardRootName);
    }
    
    /**
     * One row's data. comment stays null when the entry has no "comment" object, and such a row
     * shows no title and ignores taps.
     */
    class CommentItem extends CardItem
    {
        int type;
        int icon;
        CommentInfo comment;
        @Override
        public void parseData(JSONObject json)
        {
            JSONObject commentjson = json.optJSONObject("comment");
            if (commentjson != null)
            {
                this.comment = new CommentInfo();
                this.comment.parseComment(commentjson);
            }
            this.type = json.optInt("type");
            this.icon = json.optInt("icon");
        }
        
    }
    
    
    
    /**
     * Fields of a single comment filled by parseComment; this card's rows read only title, user,
     * bid and commentId.
     */
    class CommentInfo
    {
        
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
        int reward;
        /**
         * Stays -1 only if parseComment is given null, because optInt returns 0 for a missing key.
         */
        int agreeStatus=-1;
        boolean hasReward=false;
        
        public void parseComment(JSONObject json)
        {
            if(json != null)
            {
                type = json.optInt("type");
                icon = json.optInt("icon");
                title = json.optString("title");
                content = json.optString("content");
                // A UserNode is always created, even when "user" is absent, so the row's click
                // handler can read user.uid whenever comment is non-null.
                user = new UserNode(json.optJSONObject("user"));
                subtype = json.optInt("subtype");
                try
                {
                    // Html.fromHtml reduces both strings to plain text; a failure leaves the raw
                    // strings. After that, an empty title falls back to the content.
                    content = Html.fromHtml(content).toString();
                    title = Html.fromHtml(title).toString();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(TextUtils.isEmpty(title))
                {
                    title = content;
                }
                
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
                
                // hasReward is true only when the key is present with a value above 0; a missing
                // key resets both fields.
                if(json.has("reward"))
                {
                    reward = json.optInt("reward");
                    if(reward>0)
                    {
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
    
    @Override
    public int getResLayoutId()
    {
        return R.layout.bookclubspecailcommentlayout;
    }
    
    @Override
    protected boolean parseData(JSONObject json) throws Exception
    {
        // The item list is cleared first, so reparsing replaces rows instead of appending. A
        // missing array yields an empty list and still counts as success, and null entries are
        // skipped.
        JSONArray array = json.optJSONArray("data");
        this.getItemList().clear();
        for(int i=0; array != null && i<array.length(); i++)
        {
            JSONObject itemJson = array.optJSONObject(i);
            if(itemJson != null)
            {
                CommentItem item = new CommentItem();
                item.parseData(itemJson);
                this.getItemList().add(item);
            }
        }
        return true;
    }
    
    @Override
    public void attachView()
    {
        mRootview = (LinearLayout) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.container);
        // Rows are rebuilt from scratch on every attach, so views from an earlier bind are
        // dropped.
        mRootview.removeAllViews();
        int j = 0;
        for (CardItem item : this.getItemList())
        {
            View view=getItem((CommentItem) item);
            View line = view.findViewById(R.id.bottomline);
            // Only the last row shows its bottom line: with three items, j is 0 and 1 (hidden) and
            // then 2 (shown).
            line.setVisibility(j==this.getItemList().size()-1?View.VISIBLE:View.GONE);
            mRootview.addView(view);
            j++;
        }
        
    }

    /**
     * Inflates a fresh row with no parent, fills its icon and title, and wires the tap.
     */
    private View getItem(CommentItem commentItem)
    {
        View view=null;
        LayoutInflater inflater = LayoutInflater
                .from(ReaderApplication.getApplicationImp());
        view = inflater.inflate(R.layout.fansclub_speciallist_item,
                null);
        if (view!=null)
        {
            ImageView icon = (ImageView) view.findViewById(R.id.speciialcommenticon);
            TextView title = (TextView) view.findViewById(R.id.speciialcommenttitle);
            // Codes 36, 37 and 39 set a drawable; 38 and any other code leave the icon as the
            // layout defines it.
            switch (commentItem.icon)
            {
                case ICON_1:
                    icon.setImageResource(R.drawable.bookclub_reward_tag);
                    break;
                case ICON_2:
                    icon.setImageResource(R.drawable.bookclub_hotcoment_tag);
                    break;
                case ICON_4:
                    icon.setImageResource(R.drawable.bookclub_top_tag);
                    break;
                default:
                    break;
            }
            if(commentItem.comment != null && !TextUtils.isEmpty(commentItem.comment.title))
            {
                // Caps the title width at the screen width minus 52dp, converted through dip2px.
                title.setMaxWidth(ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().widthPixels-dip2px(52));
                Spanned htmltext = Html.fromHtml(commentItem.comment.title);
                // The title goes through Html.fromHtml again, and the plain result is written back
                // into the comment. EmotionParser then builds the spannable at the view's text
                // size.
                commentItem.comment.title = htmltext.toString();
                SpannableString ss = EmotionParser.parse(getEvnetListener().getFromActivity(), commentItem.comment.title, title.getTextSize());
                title.setText(ss);
                
            }
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (commentItem.comment == null)
                    {
                        return;
                    }
                    long bookid = commentItem.comment.bid;
                    String commentid = commentItem.comment.commentId;
                    String commentuid = commentItem.comment.user.uid;
                    // The builder is given the bundle before it is filled. The entries name the
                    // reply page, the content type, book, comment and author, and ask for an
                    // activity result with request code 60000.
                    Bundle params = new Bundle();
                    NativeUrlBuilder urlBuilder = new NativeUrlBuilder(params);
                    params.putString("KEY_JUMP_PAGENAME", "bookclubreply");
                    params.putInt("CTYPE", getCtype());
                    params.putLong("URL_BUILD_PERE_BOOK_ID", bookid);
                    params.putString("COMMENT_ID", commentid);
                    params.putString("PARA_TYPE_COMMENT_UID", commentuid);
                    
                    params.putString("LOCAL_STORE_IN_TITLE", ReaderApplication.getApplicationImp().getResources().getString(
                            R.string.bookclubdetail));
                    params.putBoolean("newactivitywithresult", true);
                    params.putInt("newactivitywithresult_requestcode", 60000);
                    urlBuilder.doAction(FansClubSpecilaCommentListCard.this.getEvnetListener());
                    FansClubSpecilaCommentListCard.this.doStatClick();
                    StatProxy.onClick(v);
                    
                }
            });
        }
        
        return view;
    }
    
    /**
     * Rounds dp to pixels using the display density: at density 3.0, 52dp gives 52 * 3 + 0.5 =
     * 156.5, cast to 156.
     */
    private static int dip2px(float dipValue)
    {
        final float scale = ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Protected, so a subclass can override it to report a different event for the same tap.
     */
    protected void doStatClick()
    {
        RDM.stat("event_Z280", null,
                ReaderApplication.getApplicationImp());
    }
    
}

/*
 * Builds a red-versus-blue PK voting card: it turns the server JSON into one shared ColumnDetail
 * model, binds that model to the card's views, and handles voting and replying against it.
 * parseData fills pkVote, and attachView reads it to draw the title, the progress bar or result
 * badge, the subclass content, up to three comments, the "join discussion" button and the exposure
 * stats. A vote goes through requestVotes, which logs the user in first if needed, then doPkVotes,
 * whose success handler bumps the local ticket count, re-saves the data and opens the reply
 * dialog. A reply inserts a placeholder comment keyed by a millisecond timestamp before the
 * request is sent; the server's answer then replaces it or removes it. Subclasses supply the book
 * content binding, the card type ("single" or "muti") and the rule for whether the card is shown.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.PkVoteTask;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.AddPKReplyTask;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.model.ColumnDetail;
import com.qq.reader.module.bookstore.secondpage.model.PkBook;
import com.qq.reader.module.bookstore.secondpage.model.PkItem;
import com.qq.reader.module.bookstore.secondpage.model.SubColumn;
import com.qq.reader.module.bookstore.secondpage.view.PKCommentView;
import com.qq.reader.module.bookstore.secondpage.view.PkProgressView;
import com.qq.reader.module.bookstore.secondpage.view.ReplyGenericDialog;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network result is posted back to the activity's UI thread before it touches pkVote or the
 * views, so the model is read and changed from one thread.
 */
public abstract class PkBaseCard extends SecondPageBaseCard {
    public static final String KEY_PKID = "pkId";
    public static final String KEY_PKTITLE = "title";
    public static final String KEY_PKDES = "des";
    public static final String KEY_BOOKS = "books";
    public static final String KEY_BOOKID = "id";
    public static final String KEY_BOOKTITLE = "title";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TICEKTCOUNT = "ticketCnt";
    public static final String KEY_PUSHDES = "pushDes";
    public static final String KEY_PKSTATUS = "isCur";
    public static final String KEY_RED = "red";
    public static final String KEY_BLUE = "blue";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_REPLY_LIST = "replyList";
    public static final String KEY_ISVOTE = "isVote";
    public static final String KEY_REPLY_CNT = "replyCnt";
    /**
     * The single model that parsing, binding, voting, replying and re-saving all share. Its
     * generic fields carry PK meanings: name is the vote state, type the pkId, pic the title, tag
     * the push text, count the isCur flag, status the reply count, sections the comments, and
     * leftInfo/rightInfo the red and blue sides.
     */
    ColumnDetail pkVote = new ColumnDetail();
    /**
     * Matched against getPkCardType() in setExposure to choose how book exposures are reported.
     */
    protected static final String TYPE_CHILED_SIGNLE = "single";
    protected static final String TYPE_CHILED_MUTI = "muti";
    // Pk统计参数
    public static final int STAT_TYPE_PKBUTTON = 0;// PK按钮类型
    public static final int STAT_TYPE_PKBOOK = 1;// PK书籍类型
    public static final int STAT_TYPE_PKCOMMENT = 2;// PK评论类型
    public static final int STAT_TYPE_PKAGREE = 3;// PK赞类型

    /**
     * In single-book mode these become the out_id of the exposure stats for the red and blue book
     * and button.
     */
    public static final int PK_TYPE_RED = 0;
    public static final int PK_TYPE_BLUE = 1;

    /**
     * Vote sides sent to PkVoteTask and AddPKReplyTask. After a vote the chosen value is stored as
     * a string in pkVote.name, for example "1" for red.
     */
    public static final int PK_VOTE_TYPE_NONE = 0;
    public static final int PK_VOTE_TYPE_RED = 1;
    public static final int PK_VOTE_TYPE_BLUE = 2;

    /**
     * The three comment slots in the layout. attachComments never shows more comments than this
     * array has entries.
     */
    protected int[] commentsArray = {R.id.pk_comment1, R.id.pk_comment2,
            R.id.pk_comment3};

    /**
     * 构造
     */
    public PkBaseCard(BaseNativePage nativePage, String sourceTag) {
        super(nativePage, sourceTag);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A null payload makes the card fail to parse instead of binding an empty model.
        if (jsonObject == null) {
            return false;
        }
        // optString and optInt fall back to "" and 0. A missing isCur therefore reads as 0, and
        // attachStatusView treats 0 as a finished PK.
        pkVote.name = jsonObject.optString(KEY_ISVOTE);
        pkVote.type = jsonObject.optString(KEY_PKID);
        pkVote.pic = jsonObject.optString(KEY_PKTITLE);
        pkVote.tag = jsonObject.optString(KEY_PUSHDES);
        pkVote.count = jsonObject.optInt(KEY_PKSTATUS);
        JSONObject objRed = jsonObject.optJSONObject(KEY_RED);
        JSONObject objBlue = jsonObject.optJSONObject(KEY_BLUE);
        JSONObject objComment = jsonObject.optJSONObject(KEY_COMMENT);
        pkVote.leftInfo = parseSecondObj(objRed);
        pkVote.rightInfo = parseSecondObj(objBlue);
        // Without a comment object, status and sections keep whatever values they already had.
        if (objComment != null) {
            pkVote.status = objComment.optInt(KEY_REPLY_CNT);
            pkVote.sections = parseCommentsList(objComment
                    .optJSONArray(KEY_REPLY_LIST));
        }
        // Both sides are required, because attachView and attachStatusView dereference leftInfo
        // and rightInfo without checks.
        if (pkVote.leftInfo == null || pkVote.rightInfo == null)
            return false;
        // Even with valid data, the subclass can still reject the card based on the two sides.
        return isShowCard(pkVote.leftInfo, pkVote.rightInfo);
    }

    /**
     * Returns null rather than an empty list when the array is missing or empty. attachComments
     * and addFakeReplyComment both handle the null. Entries that are not JSON objects are skipped,
     * so the list can be shorter than the array.
     */
    private List<PkItem> parseCommentsList(JSONArray jsonArrayComments) {
        List<PkItem> sectionList = null;
        if (jsonArrayComments != null && jsonArrayComments.length() > 0) {
            sectionList = new ArrayList<PkItem>();
            for (int i = 0; i < jsonArrayComments.length(); i++) {
                JSONObject objComment = jsonArrayComments.optJSONObject(i);
                if (objComment == null) {
                    continue;
                }
                PkItem pkItem = new PkItem();
                pkItem.parseData(objComment);
                sectionList.add(pkItem);
            }
        }
        return sectionList;
    }

    /**
     * Maps one side's JSON onto a SubColumn. The keys are crossed over: "des" goes into title and
     * "title" goes into desc, and attachView shows desc as the main heading and title as the
     * subtitle. getJSONArray throws when "books" is missing, and getJSONObject throws on a
     * non-object entry. Either case lands in the catch and returns null for the whole side, which
     * makes parseData reject the card.
     */
    private SubColumn parseSecondObj(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        try {
            SubColumn subColumn = new SubColumn();
            int ticketCount = jsonObject.optInt(KEY_TICEKTCOUNT);
            String pkDes = jsonObject.optString(KEY_PKDES);
            String pkTitle = jsonObject.optString(KEY_PKTITLE);

            // The ticket count lives in sortIndex. It decides the winner badge and is incremented
            // locally after a successful vote.
            subColumn.sortIndex = ticketCount;
            subColumn.title = pkDes;
            subColumn.desc = pkTitle;

            JSONArray jsonArrayBooks = jsonObject.getJSONArray(KEY_BOOKS);
            if (jsonArrayBooks != null && jsonArrayBooks.length() > 0) {
                for (int i = 0; i < jsonArrayBooks.length(); i++) {
                    PkBook pkBook = new PkBook();
                    JSONObject jsonObjectBook = jsonArrayBooks.getJSONObject(i);
                    if (jsonObjectBook == null) {
                        continue;
                    }
                    pkBook.bookId = jsonObjectBook.optString(KEY_BOOKID);
                    pkBook.bookTitle = jsonObjectBook.optString(KEY_BOOKTITLE);
                    subColumn.items.add(pkBook);
                }
            }
            return subColumn;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void attachView() {
        // The bind time is taken once per attachView and passed to both the comment views and the
        // exposure stats as disTime, so all of them report the same value for this binding.
        mDis = System.currentTimeMillis();
        View root = getCardRootView();
        // Title
        CardTitle title = (CardTitle) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.card_title);
        // The card header shows the PK title (pic) together with the push description (tag).
        title.setCardTitle(0, pkVote.pic, pkVote.tag, null);

        // Title
        ((TextView) ViewHolderUtils.findCachedView(root, R.id.pk_red_title))
                .setText(pkVote.leftInfo.desc);
        ((TextView) ViewHolderUtils.findCachedView(root, R.id.pk_blue_title))
                .setText(pkVote.rightInfo.desc);
        // SubTitle
        ((TextView) ViewHolderUtils.findCachedView(root, R.id.pk_red_sub_title))
                .setText(pkVote.leftInfo.title.trim().toString());
        ((TextView) ViewHolderUtils
                .findCachedView(root, R.id.pk_blue_sub_title))
                .setText(pkVote.rightInfo.title.trim().toString());

        // progress info
        attachStatusView(root);

        // The subclass draws the book content for both sides between the status bar and the
        // comments.
        attachContentView(root, pkVote.leftInfo, pkVote.rightInfo);

        attachComments(root, pkVote, mDis);
        statColumnExposure();
        setExposure(pkVote, mDis + "");

        // The reply count is appended only when positive. For example, status 12 gives "加入讨论(12)"
        // and status 0 gives plain "加入讨论". addFakeReplyComment and removeFakeReplyComment change
        // status and then call refresh, which re-runs this label.
        StringBuilder moreTitle = new StringBuilder("加入讨论");
        if (pkVote.status > 0) {
            moreTitle.append(String.format("(%d)", pkVote.status));
        }
        mMoreType = 1;
        setMoreView(moreTitle.toString());
    }

    @Override
    protected void doMoreClick() {
        // Opens the reply list for this PK, identified by pkVote.type, which holds the pkId.
        JumpUtil.goToReplyList(getEvnetListener().getFromActivity(), "好书PK回复",
                pkVote.type, Integer.MAX_VALUE - 10000,
                -20, null);
    }

    /**
     * Called by attachView after the status view is bound. It receives the red side first and the
     * blue side second.
     */
    abstract protected void attachContentView(View root, SubColumn leftInfo,
                                              SubColumn rightInfo);

    /**
     * Switches between two states. While the PK is running it shows the vote progress bar with
     * clickable sides; once it has ended it shows a result badge placed according to the ticket
     * counts.
     */
    private void attachStatusView(final View root) {

        /**
         * pk状态栏
         */
        PkProgressView pkPbView = (PkProgressView) ViewHolderUtils
                .findCachedView(root, R.id.pk_card_pb_view);
        /**
         * pk结果
         */
        ImageView ivResult = (ImageView) ViewHolderUtils.findCachedView(root,
                R.id.pk_result);

        // Only count == 1 counts as running; any other value, including 0 from a missing field,
        // shows the finished state.
        if (pkVote.count == 1) {// 进行中
            pkPbView.setVisibility(View.VISIBLE);
            pkPbView.bindData(pkVote, false);
            pkPbView.setIPKListener(new PkProgressView.PkVoteListener() {
                @Override
                public void onRedClick(View v) {
                    // A click without a pkId does nothing, so no vote request or click stat is
                    // sent.
                    if (!TextUtils.isEmpty(pkVote.type)) {
                        requestVotes(pkVote.type, root, PK_VOTE_TYPE_RED);
                        statItemClick("jump", null, STAT_TYPE_PKBUTTON);
                    }
                }

                @Override
                public void onBlueClick(View v) {
                    if (!TextUtils.isEmpty(pkVote.type)) {
                        requestVotes(pkVote.type, root, PK_VOTE_TYPE_BLUE);
                        statItemClick("jump", null, 1);
                    }
                }
            });
            ivResult.setVisibility(View.GONE);

        } else {// 结束
            pkPbView.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);

            // The cast requires the badge's parent to be a RelativeLayout. The views are cached
            // and rebound, so the same params object is reused, and each branch clears the rules
            // of the other two branches with 0 so earlier placements do not stick.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivResult
                    .getLayoutParams();
            // The side with more tickets wins. For example, red 120 against blue 80 puts the red
            // badge on the left with an 86dp margin, and equal counts take the tie branch further
            // down.
            if (pkVote.leftInfo.sortIndex > pkVote.rightInfo.sortIndex) {// 左赢
                params.leftMargin = DisplayUtils.dip2px(86.0F);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                ivResult.setImageResource(R.drawable.pkreview_red);
            } else if (pkVote.leftInfo.sortIndex < pkVote.rightInfo.sortIndex) {// 右赢
                params.rightMargin = DisplayUtils.dip2px(86.0F);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                ivResult.setImageResource(R.drawable.pkreview_blue);
            } else {// 打平
                // On a tie the badge is centred horizontally, and the left margin is reset to 0
                // because an earlier left-win binding may have set it.
                params.leftMargin = DisplayUtils.dip2px(0.0F);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                        RelativeLayout.TRUE);
                ivResult.setImageResource(R.drawable.pkreview_tie);
            }
        }

    }

    /**
     * setExposure compares this value with "single" and "muti". Any other value skips the book
     * exposures but still reports the buttons.
     */
    protected abstract String getPkCardType();

    /**
     * 绑卡片评论
     *
     * @param root
     */
    private void attachComments(View root, ColumnDetail subColumn,
                                long disTime) {
        // When there are no comments the whole block is hidden and the loop is skipped, so stale
        // slots cannot show through.
        LinearLayout llComment = (LinearLayout) ViewHolderUtils.findCachedView(
                root, R.id.pk_card_comments);
        if (subColumn.sections == null || subColumn.sections.size() == 0) {
            llComment.setVisibility(View.GONE);
            return;
        }
        llComment.setVisibility(View.VISIBLE);
        int commentCount = subColumn.sections.size();
        // Each of the three slots is shown only when a comment exists for its index and bindData
        // accepts it. For example, with two comments, slots 0 and 1 bind and slot 2 hides; with
        // five comments, only the first three appear. Because of short-circuit evaluation,
        // bindData is never called for slots past the comment count.
        for (int i = 0; i < commentsArray.length; i++) {
            // The try is inside the loop, so an exception while binding one slot leaves the other
            // slots still bound.
            try {
                PKCommentView commentView = (PKCommentView) ViewHolderUtils
                        .findCachedView(root, commentsArray[i]);
                boolean show = i < commentCount
                        && commentView.bindData(this,
                        subColumn.sections.get(i), subColumn.type, i,
                        disTime);
                commentView.setVisibility(show ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opened only from a successful vote. voteType is captured so the reply is recorded on the
     * side the user just voted for.
     */
    private void showPKReplyDialog(final int voteType) {

        ReplyGenericDialog replyGenericDialog = new ReplyGenericDialog(
                getEvnetListener().getFromActivity());

        Context context = ReaderApplication.getApplicationImp();
        replyGenericDialog.setTitle(context
                .getString(R.string.secondpage_card_pkreply_title));
        replyGenericDialog.setSubtitle(context
                .getString(R.string.secondpage_card_pkreply_subtitle));
        replyGenericDialog.setHint(context
                .getString(R.string.secondpage_card_pkreply_hint));
        // The input is capped at 500 characters, and the "max hint" string is set as the dialog's
        // toast message.
        replyGenericDialog.setMaxLength(500);
        replyGenericDialog.setToastMessage(context
                .getString(R.string.secondpage_card_pkreply_maxhint));

        replyGenericDialog.setListener(new ReplyGenericDialog.ReplyListener() {
            @Override
            public void onSubmit(BaseDialog dialog, String message) {
                // An empty message or a missing network returns early without cancelling, so the
                // dialog stays open with the typed text.
                if (dialog == null)
                    return;
                if (TextUtils.isEmpty(message)) {
                    CustomToast.makeToast(dialog.getContext(), "内容为空", 0)
                            .show();
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(dialog.getContext())) {
                    CustomToast.makeToast(dialog.getContext(),
                            "网络异常，请稍后重试", 0).show();
                    return;
                }
                // The request is queued before the dialog closes, and doSendPKComment inserts the
                // placeholder comment right away.
                doSendPKComment(message, voteType);
                dialog.cancel();
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.cancel();
            }

        });
        replyGenericDialog.show();
    }

    /**
     * The send time in milliseconds is the key that links the placeholder comment to the server's
     * answer. Failure paths pass it to removeFakeReplyComment, and the success path matches the
     * response's "signal" field against it.
     */
    private void doSendPKComment(String content, int voteType) {
        final String timestamp = String.valueOf(Calendar.getInstance()
                .getTimeInMillis());
        // Sends pkVote.type as the PK id, the reply text, the timestamp and the chosen vote side.
        ReaderProtocolJSONTask addPkReplyTask = new AddPKReplyTask(pkVote.type,
                0, "", "", "", content, timestamp, 11, voteType);
        addPkReplyTask.registerNetTaskListener(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                                                final String result, long l) {
                try {
                    final JSONObject jsonObj = new JSONObject(result);
                    // Code 0 means success and -100 means the login has expired. Every other code,
                    // like a parse failure or a connection error, is handled as a failed reply.
                    int code = jsonObj.optInt("code");
                    switch (code) {
                        case 0:
                            // The callback's thread is not assumed to be the UI thread, so every
                            // outcome that touches views or pkVote is posted through
                            // runOnMainThread.
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    onReplySuc(jsonObj);
                                }
                            });
                            break;
                        case -100:
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLoginOutData(timestamp);
                                }
                            });
                            break;
                        default:
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    onAddReplyError(timestamp);
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onAddReplyError(timestamp);
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                          Exception e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onAddReplyError(timestamp);
                    }
                });
            }
        });
        // The placeholder is added before the task is scheduled. This way any response, however
        // fast, finds the placeholder to replace or remove.
        addFakeReplyComment(content, timestamp, voteType);
        TaskScheduler.getInstance().addTask(addPkReplyTask);
    }

    /**
     * On success the toast is shown and the placeholder is swapped for the server's version of the
     * reply.
     */
    private void onReplySuc(JSONObject jsonObj) {
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "回复成功", 0)
                .show();
        replaceFakeReplyComment(jsonObj);
    }

    /**
     * Asks the page listener to run function_type 3 and drops the placeholder, so the unsent reply
     * does not stay in the list.
     */
    private void onLoginOutData(String timestamp) {
        CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                "登录态失效，请重新登录", 0).show();
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 3);
        getEvnetListener().doFunction(bundle);
        removeFakeReplyComment(timestamp);
    }

    private void onAddReplyError(String timestamp) {
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "回复失败", 0)
                .show();
        removeFakeReplyComment(timestamp);

    }

    /**
     * Shows the reply before the server confirms it. The item is labelled with the timestamp,
     * dated "刚刚" and filled with the current user's profile when one is available; otherwise it
     * has an empty UserNode. It is inserted at index 0 so it lands in the first of the three
     * visible slots, the reply count goes up by one, and refresh redraws the card.
     */
    private void addFakeReplyComment(String content, String timestamp,
                                     int voteType) {
        PkItem fake = new PkItem();
        fake.setLabel(timestamp);
        fake.publishTimeText = "刚刚";
        fake.content = content;
        fake.pk = voteType;
        fake.user = new UserNode();
        LoginUser userInfo = getLoginUser();
        if (userInfo != null) {
            fake.user.nickName = userInfo.getNickName();
            fake.user.iconUrl = userInfo.getAvatarUrl();
            fake.user.uid = userInfo.getUserId();
            fake.user.userLevel = userInfo.getGrowLevel();
        }
        // sections is null when the server sent no comments, so a new list is created and stored
        // back into pkVote.
        List<PkItem> dataList = pkVote.sections;
        if (dataList == null) {
            dataList = new ArrayList<PkItem>();
            pkVote.sections = dataList;
        }
        dataList.add(0, fake);
        pkVote.status++;
        refresh();
    }

    /**
     * Finds the placeholder whose label equals the response's "signal" value and puts the parsed
     * "reply" object in its place, keeping the same label. Only the first match is replaced and
     * the count is left alone, because the placeholder was already counted. If nothing matches,
     * the list and the view stay unchanged.
     */
    private void replaceFakeReplyComment(JSONObject jsonObj) {
        List<PkItem> dataList = pkVote.sections;
        if (dataList == null) {
            return;
        }
        if (dataList.isEmpty())
            return;
        int size = dataList.size();
        String timestamp = jsonObj.optString("signal");
        JSONObject jsonObject = jsonObj.optJSONObject("reply");
        PkItem realItem = new PkItem();
        realItem.parseData(jsonObject);
        realItem.setLabel(timestamp);

        for (int i = 0; i < size; i++) {
            PkItem item = dataList.get(i);
            String label = item.label;
            // Items without a label are skipped; only placeholders carry a label here.
            if (TextUtils.isEmpty(label))
                continue;
            if (label.equals(timestamp)) {
                dataList.set(i, realItem);
                refresh();
                return;
            }
        }
    }

    /**
     * Removes the first placeholder carrying this timestamp and then lowers the reply count to
     * undo the increment from addFakeReplyComment. A null or empty list returns before the count
     * is touched.
     */
    private void removeFakeReplyComment(String timestamp) {
        List<PkItem> dataList = pkVote.sections;
        if (dataList == null) {
            return;
        }
        if (dataList.isEmpty())
            return;
        // Removal goes through the iterator, because removing from the list directly while
        // iterating over it would throw ConcurrentModificationException.
        Iterator<PkItem> it = dataList.iterator();
        while (it.hasNext()) {
            PkItem item = it.next();
            String label = item.label;
            if (TextUtils.isEmpty(label))
                continue;
            if (label.equals(timestamp)) {
                it.remove();
                break;
            }
        }
        pkVote.status--;
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (getCardRootView() == null) {
            return;
        }
        attachView();
    }

    @Override
    public boolean reSaveDataBuild(JSONObject subJson) throws JSONException {
        try {
            subJson.putOpt(KEY_ISVOTE, pkVote.name);
            JSONObject jsonObjectRED = subJson.optJSONObject(KEY_RED);
            if (jsonObjectRED != null) {
                if (pkVote != null) {
                    if (pkVote.leftInfo != null) {
                        jsonObjectRED.putOpt(KEY_TICEKTCOUNT, pkVote.leftInfo.sortIndex);
                    }
                }
            }
            JSONObject jsonObjectBLUE = subJson.optJSONObject(KEY_BLUE);
            if (jsonObjectBLUE != null) {
                if (pkVote != null) {
                    if (pkVote.rightInfo != null) {
                        jsonObjectBLUE.putOpt(KEY_TICEKTCOUNT, pkVote.rightInfo.sortIndex);
                    }
                }
            }
            return true;
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Called at the end of parseData with the parsed red and blue sides. Returning false rejects
     * the card.
     */
    protected abstract boolean isShowCard(SubColumn subItem1,
                                          SubColumn subItem2);

    /**
     * A logged-in user votes immediately. Otherwise the vote is stored as the activity's next
     * login task and runs only when login reports result code 1; any other result drops it. If the
     * hosting activity is not a ReaderBaseActivity, neither a login nor a vote happens.
     */
    public void requestVotes(final String pkId, final View rootView,
                             final int voteType) {
        if (LoginManager.isLogin()) {
            doPkVotes(pkId, rootView, voteType);
        } else {
            LoginCallback2 loginnexttask = new LoginCallback2() {

                @Override
                public void onLoginResult(int errorCode) {
                    switch (errorCode) {
                        case 1:
                            doPkVotes(pkId, rootView, voteType);
                            break;
                        default:
                            break;

                    }
                }
            };
            Activity activity = getEvnetListener().getFromActivity();
            if (activity instanceof ReaderBaseActivity) {
                ReaderBaseActivity baseActivity = (ReaderBaseActivity) activity;
                baseActivity.setLoginNextTask(loginnexttask);
                baseActivity.startLogin();
            }
        }

    }

    /**
     * The runnable is silently dropped when the card has no listener or activity, so results that
     * arrive after the card is gone do nothing.
     */
    private void runOnMainThread(Runnable run) {
        if (getEvnetListener() == null ||
                getEvnetListener().getFromActivity() == null) {
            return;
        }

        getEvnetListener().getFromActivity().runOnUiThread(run);
    }

    /**
     * Sends the vote and applies the result locally. Without a network it shows a toast and sends
     * nothing.
     */
    protected void doPkVotes(final String mId, final View rootView,
                             final int voteType) {
        // 断网
        if (!NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            CustomToast.makeToast(
                    ReaderApplication.getApplicationImp(),
                    ReaderApplication.getApplicationImp().getResources()
                            .getString(R.string.net_not_available), 0).show();
        } else {
            PkVoteTask pkVoteTask = new PkVoteTask(mId, voteType,
                    new ReaderTaskCallback() {
                        @Override
                        public void onConnectionRecieveData(
                                ReaderProtocolTask readerProtocolTask,
                                String results, long l) {
                            try {
                                JSONObject jsonObject = new JSONObject(results);
                                if (jsonObject != null) {
                                    int code = jsonObject.optInt("code");
                                    // A successful vote adds one ticket locally instead of
                                    // reloading. The bar skips its animation when the chosen side
                                    // already fills it: for example, red 10 against blue 0 gives a
                                    // red percent of 100, so the count becomes 11 without
                                    // animating.
                                    if (code == 0) {// 成功
                                        runOnMainThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                boolean hasAninmation = true;
                                                if (voteType == PK_VOTE_TYPE_RED) {
                                                    PkProgressView pkPbView = (PkProgressView) ViewHolderUtils
                                                            .findCachedView(
                                                                    rootView,
                                                                    R.id.pk_card_pb_view);
                                                    // 红方已占100%时不做动画
                                                    int rePercent = pkPbView
                                                            .getRedPercent(
                                                                    pkVote.leftInfo,
                                                                    pkVote.rightInfo);
                                                    if (rePercent == 100) {
                                                        hasAninmation = false;
                                                    }
                                                    // Records the chosen side as "1" so the vote state
                                                    // matches the isVote field that reSaveDataBuild
                                                    // writes back.
                                                    pkVote.name = PK_VOTE_TYPE_RED
                                                            + "";
                                                    pkVote.leftInfo.sortIndex = pkVote.leftInfo.sortIndex + 1;
                                                    pkPbView.setVotesCounts(
                                                            pkVote.leftInfo,
                                                            pkVote.rightInfo,
                                                            hasAninmation);
                                                } else if (voteType == PK_VOTE_TYPE_BLUE) {
                                                    PkProgressView pkPbView = (PkProgressView) ViewHolderUtils
                                                            .findCachedView(
                                                                    rootView,
                                                                    R.id.pk_card_pb_view);
                                                    // 蓝方已占100%时不做动画
                                                    int rePercent = pkPbView
                                                            .getBluePercent(
                                                                    pkVote.leftInfo,
                                                                    pkVote.rightInfo);
                                                    if (rePercent == 100) {
                                                        hasAninmation = false;
                                                    }
                                                    pkVote.name = PK_VOTE_TYPE_BLUE
                                                            + "";
                                                    pkVote.rightInfo.sortIndex = pkVote.rightInfo.sortIndex + 1;
                                                    pkPbView.setVotesCounts(
                                                            pkVote.leftInfo,
                                                            pkVote.rightInfo,
                                                            hasAninmation);
                                                }
                                                try {
                                                    doReSave();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // The reply dialog opens only after a successful
                                                // vote, and only after the local state has been
                                                // updated and saved.
                                                showPKReplyDialog(voteType);
                                            }
                                        });
                                    } else if (code == -101) {// 重复支持左边
                                        runOnMainThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                pkVote.name = PK_VOTE_TYPE_RED
                                                        + "";
                                                PkProgressView pkpbview = (PkProgressView) ViewHolderUtils
                                                        .findCachedView(
                                                                rootView,
                                                                R.id.pk_card_pb_view);
                                                pkpbview.setPkViewStatus(pkVote);
                                                try {
                                                    doReSave();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                CustomToast
                                                        .makeToast(
                                                                ReaderApplication
                                                                        .getApplicationImp(),
                                                                ReaderApplication
                                                                        .getApplicationImp()
                                                                        .getResources()
                                                                        .getString(
                                                                                R.string.pk_supported_red),
                                                                0).show();

                                            }
                                        });
                                    } else if (code == -102) {// 重复支持右边
                                        // Same as -101, but for a user who had already supported
                                        // blue.
                                        runOnMainThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                pkVote.name = PK_VOTE_TYPE_BLUE
                                                        + "";
                                                PkProgressView pkpbview = (PkProgressView) ViewHolderUtils
                                                        .findCachedView(
                                                                rootView,
                                                                R.id.pk_card_pb_view);
                                                pkpbview.setPkViewStatus(pkVote);
                                                try {
                                                    doReSave();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                CustomToast
                                                        .makeToast(
                                                                ReaderApplication
                                                                        .getApplicationImp(),
                                                                ReaderApplication
                                                                        .getApplicationImp()
                                                                        .getResources()
                                                                        .getString(
                                                                                R.string.pk_supported_blue),
                                                                0).show();

                                            }
                                        });
                                    } else {// 其余错误
                                        // Any other result code shows the generic "not available"
                                        // toast and leaves pkVote unchanged.
                                        runOnMainThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                CustomToast
                                                        .makeToast(
                                                                ReaderApplication
                                                                        .getApplicationImp(),
                                                                ReaderApplication
                                                                        .getApplicationImp()
                                                                        .getResources()
                                                                        .getString(
                                                                                R.string.not_available),
                                                                0).show();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                // A response that is not valid JSON is handled like an unknown
                                // code.
                                runOnMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        CustomToast
                                                .makeToast(
                                                        ReaderApplication
                                                                .getApplicationImp(),
                                                        ReaderApplication
                                                                .getApplicationImp()
                                                                .getResources()
                                                                .getString(
                                                                        R.string.not_available),
                                                        0).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnectionError(
                                ReaderProtocolTask readerProtocolTask,
                                Exception e) {
                            runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    CustomToast
                                            .makeToast(
                                                    ReaderApplication
                                                            .getApplicationImp(),
                                                    ReaderApplication
                                                            .getApplicationImp()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.not_available),
                                                    0).show();
                                }
                            });

                        }
                    });
            // The callbacks above run only after the scheduler executes the task.
            TaskScheduler.getInstance().addTask(pkVoteTask);
        }

    }

    /**
     * An empty book id does nothing, so no book page is opened.
     */
    protected void goBookDetail(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        JumpUtil.goBookDetail(
                getEvnetListener().getFromActivity(), bid, (String) null, (Bundle) null,
                (JumpActivityParameter) null);

    }

    /**
     * In single mode, the first book of each side is reported with out_id 0 for red and 1 for
     * blue. In muti mode, red books use out_id i and blue books use i + 3; for example, three
     * books per side give red 0, 1, 2 and blue 3, 4, 5. Any exception ends the method, so an empty
     * items list in single mode, where get(0) throws, also skips the button exposures.
     */
    protected void setExposure(ColumnDetail pkVote, String disTime) {
        try {
            SubColumn left = pkVote.leftInfo;
            SubColumn right = pkVote.rightInfo;
            if (TYPE_CHILED_SIGNLE.equals(getPkCardType())) {
                StatPKExposure(left.items.get(0).bookId, STAT_TYPE_PKBOOK, PK_TYPE_RED, disTime);
                StatPKExposure(right.items.get(0).bookId, STAT_TYPE_PKBOOK, PK_TYPE_BLUE, disTime);

            } else if (TYPE_CHILED_MUTI.equals(getPkCardType())) {
                for (int i = 0; i < left.items.size(); i++) {
                    StatPKExposure(left.items.get(i).bookId, STAT_TYPE_PKBOOK,
                            i, disTime);
                }
                for (int i = 0; i < right.items.size(); i++) {
                    StatPKExposure(right.items.get(i).bookId, STAT_TYPE_PKBOOK,
                            i + 3, disTime);
                }
            }
            // The two vote buttons are reported only while the PK is running, which matches when
            // attachStatusView shows them.
            if (pkVote.count == 1) {
                StatPKExposure("", STAT_TYPE_PKBUTTON, PK_TYPE_RED, disTime);
                StatPKExposure("", STAT_TYPE_PKBUTTON, PK_TYPE_BLUE, disTime);

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void analysisStatData(JSONObject jsonObj) {
        if (jsonObj != null) {
            mCardStatInfo = new ClassStatInfo(jsonObj.optString(KEY_PKID));
        }
    }

    /**
     * Maps the PK stat type to a stat key: buttons report "jump" with no item id, books report
     * "bid", comments "comment_id", and agrees "jump" with the item id. Any other type reports
     * nothing.
     */
    public void StatPKExposure(String pk_item_id, int pk_column, int out_id, String disTime) {
        if (STAT_TYPE_PKBUTTON == pk_column) {
            statItemExposure("jump", null, out_id);
        } else if (STAT_TYPE_PKBOOK == pk_column) {
            statItemExposure("bid", pk_item_id, out_id);
        } else if (STAT_TYPE_PKCOMMENT == pk_column) {
            statItemExposure("comment_id", pk_item_id, out_id);
        } else if (STAT_TYPE_PKAGREE == pk_column) {
            statItemExposure("jump", pk_item_id, out_id);
        }
    }

}

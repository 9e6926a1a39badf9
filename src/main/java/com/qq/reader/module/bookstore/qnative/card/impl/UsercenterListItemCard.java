/*
 * Renders one entry of the user-center list and sends the user to the matching screen when it is
 * tapped. The constructor sets a default title, an icon and an author flag from the numeric type.
 * parseData then replaces those defaults with server JSON and can reject the card. attachView
 * binds the views and installs the click handler. A tap either runs processLoginUser at once or
 * first goes through login via loginWithTask. processLoginUser prefers a server-supplied qurl and
 * otherwise picks a per-type jump helper.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.OnlineHistoryActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.UserCenterFragment;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.activity.NativeNewTabTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.qmessage.MessageActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A single card class covers every entry, and mIntType selects its behaviour. The ITEM_TYPE
 * constants are the values accepted by the constructor's switch and by the dispatch in
 * processLoginUser.
 */
public class UsercenterListItemCard extends BaseCard {
    public static final int ITEM_TYPE_AUTHOR_FEED = 2;
    public static final int ITEM_TYPE_COMMENT = 8;
    public static final int ITEM_TYPE_COLLECT = 11;
    public static final int ITEM_TYPE_FOCUS = 10;
    public static final int ITEM_TYPE_MESSAGE = 4;
    public static final int ITEM_TYPE_ALL_BOOK = 3;
    public static final int ITEM_TYPE_FANSANSWER = 1;
    public static final int ITEM_TYPE_AUTHORSAY = 9;
    public static final int ITEM_TYPE_BEAUTHOR = 12;
    public static final int ITEM_TYPE_GRADE = 5;
    public static final int ITEM_TYPE_HISTORY = 6;
    public static final int ITEM_TYPE_BOOKLIST = 7;
    public static final int ITEM_TYPE_LIVESHOW = 13;
    public static final int ITEM_TYPE_GAME = 14;

    /**
     * Set to a default by the constructor, then always overwritten in parseData with the "title"
     * value, which becomes an empty string when that key is absent.
     */
    private String name;
    /**
     * Stays 0 for a type the constructor's switch does not list.
     */
    private int iconId;
    /**
     * When non-empty, this jump target overrides every per-type branch in processLoginUser.
     */
    private String qurl;
    private int mIntType;
    /**
     * Filled only for author types, and only if the page JSON carries personal.authorInfo;
     * otherwise it stays null.
     */
    private String authorId;
    /**
     * Kept as a string, so both an empty value and "0" count as "no count".
     */
    private String tipNum;
    /**
     * Read only by the grade card, for its tip message and button label.
     */
    private JSONObject itemExt;
    /**
     * Set true only for the fans-answer, author-feed and all-books types.
     */
    private boolean isAuthor = false;

    /**
     * The type's decimal string is passed to the base card as its second argument. A type the
     * switch does not list leaves name null and iconId 0 until parseData runs.
     */
    public UsercenterListItemCard(BaseNativePage bindPage,int intType) {
        super(bindPage, String.valueOf(intType));
        mIntType = intType;
        switch(mIntType) {
            case ITEM_TYPE_FANSANSWER:
                name = "粉丝问答";
                isAuthor = true;
                iconId = R.drawable.fans_qa;
                break;
            case ITEM_TYPE_AUTHOR_FEED:
                name = "动态";
                isAuthor = true;
                iconId = R.drawable.author_trend;
                break;
            case ITEM_TYPE_ALL_BOOK:
                name = "全部作品";
                isAuthor = true;
                iconId = R.drawable.authorall_book;
                break;
            case ITEM_TYPE_MESSAGE:
                name = "消息";
                iconId = R.drawable.message;
                break;
            case ITEM_TYPE_GRADE:
                name = "等级";
                iconId = R.drawable.grade;
                break;
            case ITEM_TYPE_HISTORY:
                name = "浏览历史";
                iconId = R.drawable.history;
                break;
            case ITEM_TYPE_BOOKLIST:
                name = "书单";
                iconId = R.drawable.booklist;
                break;
            case ITEM_TYPE_COMMENT:
                name = "评论";
                iconId = R.drawable.comment;
                break;
            case ITEM_TYPE_AUTHORSAY:
                name = "大神说";
                iconId = R.drawable.famous_say;
                break;
            case ITEM_TYPE_FOCUS:
                name = "关注";
                iconId = R.drawable.my_focus;
                break;
            case ITEM_TYPE_COLLECT:
                name = "收藏";
                iconId = R.drawable.collect;
                break;
            case ITEM_TYPE_BEAUTHOR:
                name = "成为作家";
                iconId = R.drawable.to_be_author;
                break;
            case ITEM_TYPE_LIVESHOW:
                name = "进入直播间";
                iconId = R.drawable.user_liveshow;
                break;
            case ITEM_TYPE_GAME:
                name = "我的游戏";
                iconId = R.drawable.user_center_ic_my_game;
                break;
        }
    }

    /**
     * Every type shares this one layout; attachView shows or hides parts of it per type.
     */
    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_usercenter_listitem;
    }

    /**
     * Returning false rejects the card. That happens only for an author feed whose count is empty
     * or "0", so every other input yields true. For author types the bind page's JSON must contain
     * a "personal" object. getJSONObject throws when it is missing, and the exception leaves this
     * method.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        qurl = jsonObject.optString("qurl");
        name = jsonObject.optString("title");
        tipNum = jsonObject.optString("count");
        itemExt = jsonObject.optJSONObject("ext");
        // An author's feed item without any count is not shown
        if(isAuthor&&(TextUtils.isEmpty(tipNum)||"0".equals(tipNum))&&mIntType==2) {
            return false;
        } else {
            // Read from the whole page's JSON, not from this item's, so every author card on a
            // page gets the same authorId.
            if(isAuthor) {
                JSONObject jsonObject1 = getBindPage().getJson().getJSONObject("personal").optJSONObject("authorInfo");
                if(jsonObject1!=null) {
                    authorId = jsonObject1.optString("authorId");
                }
            }
            return true;
        }
    }

    /**
     * Views come from ViewHolderUtils' cache on the card root. Each visibility is set explicitly
     * on every call, so a recycled root view does not keep state from an earlier bind.
     */
    @Override
    public void attachView() {
        ImageView iconImage = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.usercenter_item_icon);
        ImageView messageRedNot = (ImageView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.red_dot);
        TextView nameTxt = (TextView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.item_name);
        final TextView tipTxt = (TextView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.item_tip_tv);
        final Button monthBtn = (Button)ViewHolderUtils.findCachedView(getCardRootView(), R.id.month_gift_btn);
        final View usercenterItemLayout = ViewHolderUtils.findCachedView(getCardRootView(), R.id.usercenter_item_layout);
        final View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.author_info_divider);
        final View acountArrow = ViewHolderUtils.findCachedView(getCardRootView(), R.id.acount_arrow);
        iconImage.setImageResource(iconId);
        // The divider appears only under the author all-books entry.
        if(isAuthor&&mIntType==ITEM_TYPE_ALL_BOOK) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        messageRedNot.setVisibility(View.GONE);

        // For example, a count of "12" shows as "（12）", while "" or "0" hides the tip.
        if(TextUtils.isEmpty(tipNum) || "0".equals(tipNum)) {
            tipTxt.setVisibility(View.GONE);
        } else {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText("（" + tipNum + "）");
        }

        // The red dot is shown only for the message entry, and only when the app preference for
        // the host activity says so.
        if(mIntType == ITEM_TYPE_MESSAGE && AppConfig.AppConfigPrefs.shouldShowRedDot(this.getEvnetListener().getFromActivity())) {
            messageRedNot.setVisibility(View.VISIBLE);
        } else {
            messageRedNot.setVisibility(View.GONE);
        }

        nameTxt.setText(name);
        usercenterItemLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The be-author and history entries open without login. Every other type first
                // needs a logged-in user, or a successful login through loginWithTask.
                if(LoginManager.isLoggedIn() || mIntType == ITEM_TYPE_BEAUTHOR || mIntType == ITEM_TYPE_HISTORY) {
                    processLoginUser();
                } else {
                    loginWithTask();
                }

                // The click is reported with the card's title each time, whether or not the user
                // goes on to log in.
                StatReporter.reportClicked("pn_mine", UserCenterFragment.getUserType(), name, null, null, null);
            }
        });

        // Only the grade entry uses ext. A non-empty "msg" replaces the count tip text. A
        // non-empty "button" swaps the arrow for a labelled button.
        if(mIntType == ITEM_TYPE_GRADE && itemExt != null) {
            String msg = itemExt.optString("msg");
            final String buttonName = itemExt.optString("button");

            if(!TextUtils.isEmpty(msg)) {
                tipTxt.setVisibility(View.VISIBLE);
                tipTxt.setText(msg);
            }

            if(!TextUtils.isEmpty(buttonName)) {
                acountArrow.setVisibility(View.GONE);
                monthBtn.setVisibility(View.VISIBLE);
                monthBtn.setText(buttonName);
                monthBtn.setBackground(getEvnetListener().getFromActivity().getResources().getDrawable(R.drawable.profile_btn_white_bg));

                // The button opens the URL held in AppConfig3 rather than the card's qurl. Any
                // exception from the jump is printed, and the click is still reported.
                monthBtn.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        try {
                            String url = AppConfig3.AppConfigUrl.url;
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        StatReporter.reportClicked("pn_mine", UserCenterFragment.getUserType(), buttonName, null, null, null);
                    }
                });

                // The exposure is reported each time the grade card binds with a button label.
                StatReporter.reportShown("pn_mine", UserCenterFragment.getUserType(), buttonName, null, null, null);
            } else {
                // Covers a grade card whose ext has no button label; the layout then falls back to
                // the arrow used by other entries.
                acountArrow.setVisibility(View.VISIBLE);
                monthBtn.setVisibility(View.GONE);
            }
        } else {
            acountArrow.setVisibility(View.VISIBLE);
            monthBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The callback is stored on the host activity's mLoginNextTask before startLogin, so the
     * activity can run it when login finishes. A result code of 1 continues to processLoginUser;
     * any other code ends the tap silently. The cast requires the host activity to be a
     * ReaderBaseActivity.
     */
    private void loginWithTask() {
        LoginCallback2 loginNextTask = new LoginCallback2() {
            @Override
            public void onLoginResult(int resultCode) {
                if (1 == resultCode) {
                    processLoginUser();
                }
            }
        };
        ((ReaderBaseActivity)getEvnetListener().getFromActivity()).mLoginNextTask = loginNextTask;
        ((ReaderBaseActivity)getEvnetListener().getFromActivity()).startLogin();
    }

    /**
     * A non-empty qurl from the server is executed directly for every type. Only an empty qurl
     * falls through to the per-type switch.
     */
    private void processLoginUser() {
        if(TextUtils.isEmpty(qurl)) {
            switch (mIntType) {
                case ITEM_TYPE_FANSANSWER:
                    // Request code 1007 is attached to the jump, so the result comes back to the
                    // host activity under that code.
                    JumpActivityParameter jumpActivityParameter = new JumpActivityParameter();
                    jumpActivityParameter.setRequestCode(1007);
                    JumpUtil.jumpWithParams(getEvnetListener().getFromActivity(), 2, jumpActivityParameter);
                    break;
                case ITEM_TYPE_AUTHOR_FEED:
                    // The stat is logged before the activity starts. authorId comes from parseData
                    // and may be null when the page had no authorInfo.
                    RDM.stat("event_D157", new HashMap<>(), ReaderApplication.getApplicationImp());
                    Intent intent = new Intent(getEvnetListener().getFromActivity(), NativeBookStoreTwoLevelActivity.class);
                    intent.putExtra("KEY_JUMP_PAGENAME", "authorAllNews");
                    intent.putExtra("LOCAL_STORE_IN_TITLE", "全部动态");
                    intent.putExtra("AUTHORPAGE_KEY_AUTHORID", this.authorId);
                    // setFlags replaces any flags already on the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The transition is set before startActivity so the slide animation applies to
                    // the launch that follows.
                    AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getEvnetListener().getFromActivity().startActivity(intent);
                    break;
                case ITEM_TYPE_COMMENT:
                    toComment();
                    break;
                case ITEM_TYPE_AUTHORSAY:
                    toAuthorSay();
                    break;
                case ITEM_TYPE_FOCUS:
                    toFocus();
                    break;
                case ITEM_TYPE_COLLECT:
                    toCollect();
                    break;
                case ITEM_TYPE_BEAUTHOR:
                    toBeAuthor();
                    break;
                case ITEM_TYPE_HISTORY:
                   toHistory();
                    break;
                case ITEM_TYPE_MESSAGE:
                    toMessage();
                    break;
                case ITEM_TYPE_BOOKLIST:
                    toBookList();
                    break;
                // Types with no dedicated case, such as grade, live show and game, go
                // through URLCenter with the qurl as it is.
                default:
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // Exceptions from URLCenter are printed and swallowed, so a failed jump leaves the
            // list screen as it is.
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The collect stat is logged after the jump has been started.
     */
    private void toCollect() {
        JumpUtil.goToCollectBook(getEvnetListener().getFromActivity(), 0, null);
        RDM.stat("event_D69", null, getEvnetListener().getFromActivity());
    }

    /**
     * A failure is logged through Logger. Because the stat call comes after the jump in the same
     * try, the stat is skipped when the jump throws.
     */
    private void toBeAuthor() {
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), "https://write.example/intro?ADTAG=yd.az");
            RDM.stat("event_D228", null, ReaderApplication.getApplicationImp());
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
    }

    /**
     * The logged-in user id is parsed as a long. A non-numeric id throws NumberFormatException,
     * which nothing here catches. This method runs only after the login check in the click handler
     * or a successful login.
     */
    private void toFocus() {
        JumpUtil.jumpToFocus(getEvnetListener().getFromActivity(), Long.parseLong(LoginManager.getLoginState().getUserId()), 1, "1", null);
    }

    /**
     * Passes the user id as a string, unlike toFocus, which parses it.
     */
    private void toAuthorSay() {
        JumpUtil.jumpToAuthorSay(getEvnetListener().getFromActivity(), LoginManager.getLoginState().getUserId());
    }

    /**
     * A click stat is logged before the activity starts. A second stat with origin "0" is logged
     * after it starts.
     */
    private void toComment() {
        RDM.stat("event_D132", null, ReaderApplication.getApplicationImp());
        Intent intent = new Intent(getEvnetListener().getFromActivity(), NativeNewTabTwoLevelActivity.class);
        intent.putExtra("KEY_ACTIONTAG", "0");
        intent.putExtra("userId", LoginManager.getLoginState().getUserId());
        intent.putExtra("KEY_JUMP_PAGENAME", "user_center_more_comment");
        getEvnetListener().getFromActivity().startActivity(intent);
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", "0");
        RDM.stat("event_Z74", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Author cards open the author's news page with authorId and log event_D291 without a type.
     * Other cards log event_D286 with type "0" and open the user's book-list page through
     * URLCenter.
     */
    void toBookList() {
        if(isAuthor){
            statis("event_D291", "");
            JumpUtil.jumpToAuthorNews(getEvnetListener().getFromActivity(), authorId, null);
        } else {
            statis("event_D286", "0");
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), "uniteqqgreader://nativepage/booklist/myBookList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty type leaves the map empty. For example, statis("event_D291", "") sends no "type"
     * key, while statis("event_D286", "0") sends type=0.
     */
    private void statis(String key, String type) {
        HashMap<String, String> map = new HashMap<>();
        if(!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        RDM.stat(key, map, ReaderApplication.getApplicationImp());
    }

    /**
     * In night mode a background colour resource is passed as an extra, so the history screen
     * opens with that background.
     */
    private void toHistory() {
        Intent intent = new Intent();
        intent.setClass(UsercenterListItemCard.this.getEvnetListener().getFromActivity(), OnlineHistoryActivity.class);
        if(AppConfig.ThemeConfig.nightMode) {
            intent.putExtra("NATIVE_BG_COLOR_Resource", R.color.concept_divider_bg);
        }
        AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        UsercenterListItemCard.this.getEvnetListener().getFromActivity().startActivity(intent);
    }

    /**
     * Unlike toComment, this logs its stat only after the activity has been started, using the
     * host activity as the context.
     */
    private void toMessage() {
        Intent intent = new Intent();
        intent.setClass(UsercenterListItemCard.this.getEvnetListener().getFromActivity(), MessageActivity.class);
        AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        UsercenterListItemCard.this.getEvnetListener().getFromActivity().startActivity(intent);
        RDM.stat("event_C151", null, getEvnetListener().getFromActivity());
    }
}

/*
 * Drives the chapter comment screen: it fills the header from the held page's arguments, puts the
 * chapter id into the reply bundle, and opens a context menu for a tapped reply according to its
 * REPLY_STATUS. A menu pick leads to a reply, a report, a ban, an unban or a delete. A sent reply
 * is built as an AddChapterReplyTask. On success the server's reply replaces the entry shown while
 * sending, matched by signal; on failure that entry is removed, and either way the list is
 * refreshed. While resumed, the fragment is registered with WorldNewsController as a provider with
 * origin 6.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.protocol.AddChapterReplyTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.sns.helper.CommentDialogHelper;
import com.qq.reader.module.sns.reply.card.ReplyXListFooter;
import com.qq.reader.module.sns.reply.page.ChapterCommentPage;
import com.qq.reader.module.sns.reply.page.ReplyPage;
import com.qq.reader.module.worldnews.controller.WorldNewsController;
import com.qq.reader.module.worldnews.provider.WorldNewsProvider;
import com.qq.reader.module.worldnews.strategy.ChapterCommentWorldNewsStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.linearmenu.BaseLinearMenu;
import com.qq.reader.view.linearmenu.DefaultLinearMenu;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;

import org.json.JSONObject;

/**
 * 章评页面
 */
public class NativeFragmentOfChapterComment extends NativeFragmentOfComment implements WorldNewsProvider {

    /**
     * Header title, looked up in initViews and filled in initViewsDataEvent, so it is set before
     * it is written to.
     */
    protected CustomTypeFaceTextView mTitleView;
    /**
     * Looked up here but not changed; subclasses such as the hot chapter page hide it.
     */
    protected Button mRightButton;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.native_fragment_chapter_layout;
    }

    @Override
    protected String getListViewCrashTag()
    {
        return "NativePageChapter";
    }

    @Override
    protected void initViews(View view)
    {
        super.initViews(view);

        //init header
        View v = view.findViewById(R.id.profile_header_left_back);
        if (v != null) {
            // onBackPress returning false means the fragment did not use the back action, so the
            // whole activity finishes; the click is reported in both cases.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (!NativeFragmentOfChapterComment.this.onBackPress()) {
                        getActivity().finish();
                    }
                    StatProxy.onClick(view);
                }
            });
        }

        mTitleView = (CustomTypeFaceTextView) view.findViewById(R.id.profile_header_title);
        mTitleView.setDefaultTypeFace();
        mRightButton = (Button) view.findViewById(R.id.profile_header_right_button);

        //stat
        RDM.stat("event_Z447", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void initListViews(View view)
    {
        mXListView.setXListFooter(new ReplyXListFooter(view.getContext()));
        super.initListViews(view);
    }

    @Override
    protected void initViewsDataEvent()
    {
        super.initViewsDataEvent();

        // The title is applied only when it is non-empty, so a missing or blank
        // LOCAL_STORE_IN_TITLE leaves the layout's own text.
        Bundle holdBundle = mHoldPage.getArguments();

        String title = holdBundle.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }

        holdBundle.getLong("URL_BUILD_PERE_BOOK_ID");
    }

    @Override
    protected void initBottomBtns(View view)
    {
        super.initBottomBtns(view);
    }

    @Override
    protected void initReplyLayout()
    {
        //先设置章评所特有的参数
        int chapterId = mHoldPage.getArguments().getInt("URL_BUILD_PERE_CHAPTER_ID", -1);
        // Copied from the page arguments into mOriginReplyBundle before the base setup runs, with
        // -1 when the argument is absent; obtainAddReplyNetTask later reads the same key with the
        // same default.
        mOriginReplyBundle.putInt("URL_BUILD_PERE_CHAPTER_ID", chapterId);

        super.initReplyLayout();
    }

    @Override
    protected String getReplyDefaultHint()
    {
        return "加入本章讨论";
    }

    @Override
    public void onUpdate()
    {
        Bundle out = mHoldPage.getArguments();
        // Both floor values are written into the held page's arguments before super.onUpdate(), so
        // they are in place for that update.
        out.putInt("floor_index", 2147473647);
        out.putInt("floor_next", -20);
        super.onUpdate();
    }

    @Override
    protected void initNextPageBundle(Bundle outBundle)
    {
        super.initNextPageBundle(outBundle);

        // Carries where the previous page ended: a null id and type -1 when the held page is not a
        // ChapterCommentPage.
        outBundle.putString("last_reply_id", getLastReplyId());
        outBundle.putInt("last_reply_type", getLastReplyType());
    }

    /**
     * 获取上一页评论的联合评论类型
     * @return 没有时返回-1
     */
    protected int getLastReplyType()
    {
        // Only a ChapterCommentPage tracks the last union type; any other holder gives -1.
        if (mHoldPage instanceof ChapterCommentPage) {
            return ((ChapterCommentPage) mHoldPage).getLastUnionType();
        }
        return -1;
    }

    /**
     * 获取上一页评论中最后一条回复的标识
     * @return 没有时返回NULL
     */
    protected String getLastReplyId()
    {
        // Only a ChapterCommentPage tracks the last signal; any other holder gives null.
        if (mHoldPage instanceof ChapterCommentPage) {
            return ((ChapterCommentPage) mHoldPage).getLastSignal();
        }
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onReplyClicked(Bundle bundle)
    {
        // Statuses 1, 2, 3 and 7 open the context menu. Status 7 has no case in getAuthorMenu, so
        // its menu holds only the reply item. Status 4 opens the reply input directly, and any
        // other status does nothing.
        switch (bundle.getInt("REPLY_STATUS")) {
            case 1:
            case 2:
            case 3:
            case 7: {
                DefaultLinearMenu menu = getAuthorMenu(bundle);
                // getAuthorMenu gives null once the fragment is detached from its activity.
                if (menu != null) {
                    menu.show();
                }
                break;
            }
            case 4: {
                popupReplyLayout(bundle);
                break;
            }
            default:
                break;
        }

    }

    @Override
    protected DefaultLinearMenu getAuthorMenu(Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The menu is kept in mBottomContextMenu so that onBottomMenuItemClicked can cancel it;
        // every menu starts with the reply item, id 1.
        mBottomContextMenu = new DefaultLinearMenu(activity);
        BaseLinearMenu menuWraper = mBottomContextMenu;
        menuWraper.addItem(1, "回复", bundle);

        switch (bundle.getInt("REPLY_STATUS")) {
            // When the page's commentRank is non-zero, REPLY_USER_BLACK of 1 adds unban (id 5) and
            // 0 adds ban (id 4); any other or missing value adds neither, and delete (id 0)
            // follows. When commentRank is 0, only report (id 6) is added. A holder that is not a
            // ReplyPage gets only the reply item.
            case 1: {
                if (mHoldPage instanceof ReplyPage) {
                    if (((ReplyPage) mHoldPage).commentRank != 0) {
                        if (bundle.containsKey("REPLY_USER_BLACK")) {
                            int type = bundle.getInt("REPLY_USER_BLACK");
                            if (type == 1) {
                                menuWraper.addItem(5, "解禁", bundle);
                            } else if (type == 0) {
                                menuWraper.addItem(4, "禁言7天", bundle);
                            }
                        }
                        menuWraper.addItem(0, "删除", bundle);
                    } else {
                        menuWraper.addItem(6, "举报", bundle);
                    }
                }
                break;
            }
            // Status 2 always offers report and delete, whatever the rank.
            case 2: {
                menuWraper.addItem(6, "举报", bundle);
                menuWraper.addItem(0, "删除", bundle);
                break;
            }
            case 3: {
                // Status 3 sets commentRank to 1 before the same check, so it takes the moderation
                // branch: ban or unban per REPLY_USER_BLACK, then delete.
                if (mHoldPage instanceof ReplyPage) {
                    ((ReplyPage) mHoldPage).commentRank = 1;

                    if (((ReplyPage) mHoldPage).commentRank != 0) {
                        if (bundle.containsKey("REPLY_USER_BLACK")) {
                            int type = bundle.getInt("REPLY_USER_BLACK");
                            if (type == 1) {
                                menuWraper.addItem(5, "解禁", bundle);
                            } else if (type == 0) {
                                menuWraper.addItem(4, "禁言7天", bundle);
                            }
                        }
                        menuWraper.addItem(0, "删除", bundle);
                    } else {
                        menuWraper.addItem(6, "举报", bundle);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Each item carries the tapped reply's bundle, which is handed on as extras.
        menuWraper.setOnItemClickListener(new BaseLinearMenu.ItemClickListener() {
            @Override
            public boolean onItemClick(int menuId, Bundle extras)
            {
                return onBottomMenuItemClicked(menuId, extras);
            }
        });
        mBottomContextMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // The activity may already be gone when the cancel fires, so it is checked before
                // its panels are closed.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.getWindow().closeAllPanels();//如果点击后面的View让菜单消失了
                }
            }
        });
        return mBottomContextMenu;
    }

    protected boolean onBottomMenuItemClicked(int pos, Bundle bundle)
    {
        // The menu is cancelled for every id. Known ids return true and unknown ids return false;
        // for example, id 6 logs the report event and opens the report flow.
        boolean process = true;
        mBottomContextMenu.cancel();
        switch (pos) {
            case 1:
                // 回复
                RDM.stat("event_B365", null, ReaderApplication.getApplicationImp());
                popupReplyLayout(bundle);
                break;
            case 6:
                // 举报
                RDM.stat("event_B364", null, ReaderApplication.getApplicationImp());
                showReportDialog(bundle);
                break;
            case 4: {
                //禁言
                setBanComment(true, bundle);
                break;
            }
            case 5: {
                //解禁言
                setBanComment(false, bundle);
                break;
            }
            case 0: {
                //删除
                showDialog(609, bundle);
                break;
            }
            default:
                process = false;
                break;
        }
        return process;
    }

    @Override
    protected void showReportDialog(final Bundle bundle)
    {
        // toReport runs only through DisplayUtils.runAfterCheck with the current activity.
        DisplayUtils.runAfterCheck(getFromActivity(), new Runnable() {
            @Override
            public void run()
            {
                toReport(bundle);
            }
        });
    }

    private void toReport(Bundle bundle)
    {
        if (bundle != null) {
            // A comment is reported as type 5 with COMMENT_ID; when is_reply is true it becomes
            // type 6 with REPLY_ID instead.
            boolean isReply = bundle.getBoolean("is_reply", false);
            long cbid = 0;
            int type = 5;
            String id = bundle.getString("COMMENT_ID");
            if (isReply) {
                id = bundle.getString("REPLY_ID");
                type = 6;
            }
            try {
                // A missing BID gives "", which fails to parse, so cbid stays 0; a BID of "12345"
                // gives 12345.
                String bidStr = bundle.getString("BID", "");
                cbid = Long.parseLong(bidStr);
            } catch (Exception e) {
            }

            CommentDialogHelper.getInstance().showCommentDialog(getFromActivity(), type, id, cbid);
        }
    }


    @Override
    protected void onAddReplySuccess(JSONObject json) throws Exception
    {
        // optJSONObject gives null when the response has no "reply" object, and that null is what
        // gets inserted.
        JSONObject root = json.optJSONObject("reply");
        ChapterCommentPage page = (ChapterCommentPage) mHoldPage;

        // The server's reply takes the place of the one shown while sending (its signal); without
        // that one it goes under REPLY_TITLE.
        int arrayIndex = page.removeBySignal(json.optString("signal"));
        if (arrayIndex == -1) {
            page.insertAfterSignal("REPLY_TITLE", root);
        } else {
            page.insertCardAt(arrayIndex, root);
        }

        refresh();
    }

    @Override
    protected void onAddReplyFaild(JSONObject json) throws Exception
    {
        // getString throws when "message" or "signal" is absent, so the pending entry is then left
        // in the list.
        String message = json.getString("message");
        CustomToast.makeToast(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        String tempsignature = json.getString("signal");
        int pos = ((ReplyPage) mHoldPage).removeBySignal(tempsignature);
        // The page is refreshed only when an entry with this signal was removed.
        if (pos != -1) {
            refresh();
        }
    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle bundle)
    {
        // The values come from the reply bundle. UNION_TYPE defaults to 2, a missing chapter id to
        // -1, a missing chapter UUID to 0, and a missing REPLY_UID, REPLY_ID or COMMENT_ID to "".
        String bid = bundle.getString("BID");
        String uid = bundle.getString("REPLY_UID", "");
        String replyId = bundle.getString("REPLY_ID", "");
        String commentId = bundle.getString("COMMENT_ID", "");
        int type = bundle.getInt("REPLY_TYPE");
        int chapterId = bundle.getInt("URL_BUILD_PERE_CHAPTER_ID", -1);
        String replyTempSignature = bundle.getString("REPLY_FAKE_REPLYID");
        String content = bundle.getString("REPLY_CONTENT");
        int ctype = bundle.getInt("CTYPE");
        long chapterAtomicId = bundle.getLong("URL_BUILD_PERE_CHAPTER_UUID");

        int unionType = bundle.getInt("UNION_TYPE", 2);
        return new AddChapterReplyTask(bid, type, commentId, replyId, uid, content, replyTempSignature, chapterId, chapterAtomicId, ctype, unionType);
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // Registration lasts from resume to pause, so world news is offered only while this page
        // is in the foreground.
        WorldNewsController.getInstance().register(this);
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        WorldNewsController.getInstance().unregister(this);
    }

    @Override
    public WorldNewsStrategy getShowWorldNewsStrategy() {
        // A new strategy object is built on each call.
        return new ChapterCommentWorldNewsStrategy();
    }

    public boolean isWorldNewsCanShow() {
        return true;
    }

    public int getPageOrigin() {
        return 6;
    }

    public Context getWorldNewsContext() {
        // Gives null while detached or finishing, so no world news is tied to an activity that is
        // going away.
        final Activity activity = getActivity();
        if(activity==null || activity.isFinishing()){
            return null;
        }
        return activity;
    }
}

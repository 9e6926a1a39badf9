/*
 * Drives the PK comment screen, reusing the chapter layout. A reply with REPLY_STATUS 2 gets a
 * menu of reply and delete; any other status gets a local menu of reply and report. A reply is
 * sent as an AddPKReplyTask keyed by the PK id from the page arguments. A sent reply replaces or
 * drops the entry shown while sending, matched by signal. Each successful load sets the list
 * footer and the reply input from whether more pages exist and from the page's pkStatus.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.protocol.AddPKReplyTask;
import com.qq.reader.module.sns.reply.card.ReplyXListFooter;
import com.qq.reader.module.sns.helper.CommentDialogHelper;
import com.qq.reader.module.sns.reply.page.PKCommentPage;
import com.qq.reader.module.sns.reply.page.ReplyPage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.linearmenu.BaseLinearMenu;
import com.qq.reader.view.linearmenu.DefaultLinearMenu;

import org.json.JSONObject;

/**
 * pk 评论页面
 */
public class NativeFragmentOfPKComment extends NativeFragmentOfComment {
    /**
     * Header title, filled from LOCAL_STORE_IN_TITLE once the view data is ready.
     */
    protected TextView mTitleView;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.native_fragment_chapter_layout;
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePagePK";
    }

    @Override
    protected void initViews(View view)
    {
        super.initViews(view);
        // The reply input shows a PK-specific limit hint taken from resources.
        mReplyLayout.setMaxHint(getString(R.string.secondpage_card_pkreply_maxhint));
        //init header
        View v = view.findViewById(R.id.profile_header_left_back);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // A false result from onBackPress means the back action was not used, so the
                    // activity finishes; the click is reported either way.
                    if (!NativeFragmentOfPKComment.this.onBackPress()) {
                        getActivity().finish();
                    }
                    StatProxy.onClick(view);
                }
            });
        }

        mTitleView = (TextView) view.findViewById(R.id.profile_header_title);
        //stat
        RDM.stat("event_Z448", null, ReaderApplication.getApplicationImp());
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

        Bundle holdBundle = mHoldPage.getArguments();

        String title = holdBundle.getString("LOCAL_STORE_IN_TITLE");
        // A blank or missing title leaves the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }

    }

    @Override
    protected void initBottomBtns(View view)
    {
        super.initBottomBtns(view);

    }

    @Override
    public void onUpdate()
    {
        // Written into the held page's arguments before super.onUpdate() runs, matching the
        // chapter page's values.
        Bundle out = mHoldPage.getArguments();
        out.putInt("floor_index", 2147473647);
        out.putInt("floor_next", -20);
        super.onUpdate();
    }

    @Override
    protected void onReplyClicked(Bundle bundle)
    {
        // Only status 2 gets the author menu; every other status, including unknown ones, gets the
        // reply-and-report menu.
        switch (bundle.getInt("REPLY_STATUS")) {
            case 2: {
                DefaultLinearMenu menu = getAuthorMenu(bundle);
                if (menu != null) {
                    menu.show();
                }
                break;
            }
            default:
                showLinerMenu(bundle);
                break;
        }

    }

    private void showLinerMenu(final Bundle menuBundle){

        // Items carry null extras, so the handler acts on the captured menuBundle. Ids here are 0
        // for reply and 1 for report, the reverse of the author menu, where 1 is reply and 0 is
        // delete.
        final DefaultLinearMenu menu = new DefaultLinearMenu(getFromActivity());
        menu.addItem(0, "回复", null);
        menu.addItem(1, "举报", null);
        menu.setOnItemClickListener(new BaseLinearMenu.ItemClickListener() {
            @Override
            public boolean onItemClick(int menuId, Bundle extras) {
                switch (menuId){
                    case 0:{
                        //回复
                        popupReplyLayout(menuBundle);
                        break;
                    }
                    case 1:{
                        //举报
                        CommentDialogHelper.getInstance().showCommentDialogFromBundle(getFromActivity(), menuBundle);
                        break;
                    }
                    default: break;
                }
                return false;
            }
        });
        if (!menu.isShowing()) {
            menu.show();
        }
    }

    @Override
    protected DefaultLinearMenu getAuthorMenu(Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The menu is stored so that onBottomMenuItemClicked can cancel it; only status 2 adds
        // delete after the reply item.
        mBottomContextMenu = new DefaultLinearMenu(activity);
        BaseLinearMenu menuWraper = mBottomContextMenu;
        menuWraper.addItem(1, "回复", bundle);

        switch (bundle.getInt("REPLY_STATUS")) {
            case 2: {
                //删除
                menuWraper.addItem(0, "删除", bundle);
                break;
            }
            default:
                break;
        }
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
        boolean process = true;
        // The menu is cancelled first for every id; ids other than 1 and 0 return false.
        mBottomContextMenu.cancel();
        switch (pos) {
            case 1:
                // 回复
                popupReplyLayout(bundle);
                break;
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
    protected void onAddReplySuccess(JSONObject json) throws Exception
    {
        JSONObject root = json.optJSONObject("reply");
        // Cast to ReplyPage rather than to PKCommentPage, so only the signal-based list methods
        // are used here.
        ReplyPage page = (ReplyPage) mHoldPage;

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
        String message = json.getString("message");
        CustomToast.makeToast(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        String tempsignature = json.getString("signal");
        // The list is refreshed only when an entry with that signal was found and removed.
        int pos = ((ReplyPage) mHoldPage).removeBySignal(tempsignature);
        if (pos != -1) {
            refresh();
        }
    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle bundle)
    {
        // The PK's id, which its opener hands over as a string: the reply bundle's BID holds a
        // book's number.
        String bid = mHoldPage.getArguments().getString("URL_BUILD_PERE_BOOK_ID");
        String uid = bundle.getString("REPLY_UID", "");
        String replyId = bundle.getString("REPLY_ID", "");
        String commentId = bundle.getString("COMMENT_ID", "");
        int type = bundle.getInt("REPLY_TYPE");
        String replyTempSignature = bundle.getString("REPLY_FAKE_REPLYID");
        String content = bundle.getString("REPLY_CONTENT");
        int cType = bundle.getInt("CTYPE");
        // The union type is fixed at 0, and no chapter fields are sent, unlike the chapter page's
        // task.
        int unionType = 0;
        return new AddPKReplyTask(bid, type, commentId, replyId, uid, content, replyTempSignature, cType, unionType);
    }

    @Override
    public void showSuccessPage()
    {
        // The reply input is made visible only on the first success. With more pages and pkStatus
        // 2, the footer shows no more and the input is hidden; that hide is not undone later,
        // because the flag is already set. With more pages otherwise, the footer loads the next
        // page. With no more pages, a last page shows no more, and any other state hides the
        // footer.
        showBasicSuccessView();

        if (!mBottomBtsInited) {
            mBottomBtsInited = true;
            mReplyLayout.setVisibility(View.VISIBLE);
        }

        if (mHoldPage.hasMore()) {
            if (((PKCommentPage) mHoldPage).pkStatus == 2) {
                //设置footer view
                mXListView.setFooterNoMore();
                mReplyLayout.setVisibility(View.GONE);
            } else {
                //使用loadmore下一页PK评论
                mXListView.setFooterLoading();
            }
        } else if (mHoldPage.isLastPage()) {
            mXListView.setFooterNoMore();
        } else {
            mXListView.hideFooter();
        }
    }

}

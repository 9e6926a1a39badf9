/*
 * Base list fragment for a comment's reply thread: it shows replies in a swipe-refresh list, lets
 * the user write a reply in a bottom reply box, and handles deleting, reporting and muting through
 * network tasks. Sending a reply inserts a local card at once and queues a network task, and the
 * task callbacks post message codes to mHandler, which handleMessageImp turns into toasts,
 * refreshes or the abstract success and failure hooks. The reply box state lives in two bundles:
 * mOriginReplyBundle holds the defaults built from the page arguments, and mCurReplyBundle points
 * at whichever bundle the next send will copy. Subclasses supply the reply click handling, the
 * author menu, the add-reply task and the success and failure handlers.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBanCommentTask;
import com.qq.reader.common.readertask.protocol.DelReplyTask;
import com.qq.reader.common.readertask.protocol.IllegalCommentReportTask;
import com.qq.reader.common.readertask.protocol.NoteDeleteTask;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.sns.reply.card.ReplyCard;
import com.qq.reader.module.sns.reply.page.ReplyPage;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.linearmenu.BaseLinearMenu;
import com.qq.reader.view.linearmenu.CommentReportMenu;
import com.qq.reader.view.linearmenu.DefaultLinearMenu;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeFragmentOfComment extends NativeCommonSwipeRefreshListFragment
{

    /**
     * Prefix whose length is skipped when cutting the id out of a "signal=" match in
     * getFakeReplyidFromUrl.
     */
    private static final String COLOMN_FAKE_REPLYID = "signal=";
    /**
     * Dialog id accepted by createDialog; any other id yields no dialog.
     */
    public static final int  DIALOG_DELETE_REPLY =609;
    protected static final int MENU_CANCEL_BAN_COMMENT = 5;
    protected static final int MENU_CANCEL_TOPREPLY = 2;
    public static final int MENU_DELETE = 0;
    protected static final int MENU_REPLY = 1;
    protected static final int MENU_REPORT = 6;
    protected static final int MENU_SET_BAN_COMMENT = 4;
    protected static final int MENU_SET_TOPREPLY = 3;
    /**
     * Used both as the doFunction type that routes to the agree sub-actions and as the REPLY_FROM
     * value put into the origin reply bundle.
     */
    public static final int VALUE_EXECUTE_AGREE = 1001;

    private ReplyListener mReplyListener;
    private View mLayoutMask;

    protected ReplyView mReplyLayout;
    protected View mComment_Detail_Bottom_Btns;

    // 存储当前的回复bundle,
    // 回复的时候携带的信息，发消息的时候需要。
    protected Bundle mCurReplyBundle;
    // 存储原始的回复bundle,最原始的回复弹出，你可以回复楼主。
    protected Bundle mOriginReplyBundle = new Bundle();

    protected DefaultLinearMenu mBottomContextMenu;

    /**
     * Set true when the success page first shows the bottom buttons and reply box, and reset when
     * the loading or full failed page hides them, so later success pages do not show them again.
     */
    protected boolean mBottomBtsInited;

    /**
     * Registered in initViews and unregistered in onDestroyView; reloads the page through onUpdate
     * only when the broadcast carries loginSuccess set to true, and a missing extra counts as
     * false.
     */
    BroadcastReceiver loginOkReciver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLoginOk = intent.getBooleanExtra("loginSuccess", false); 
            if(isLoginOk){
                onUpdate();
            }
            
        }
    };

    @Override
    protected void initViews(View rootview)
    {
        super.initViews(rootview);

        mReplyLayout = (ReplyView)rootview.findViewById(R.id.reply_layout);

        // Mask view laid under the reply box; it starts invisible and is passed to the reply view,
        // which may show it while the box is open.
        mLayoutMask = rootview.findViewById(R.id.comment_list_mask);

        // 监听下方灰色空白的触摸事件
        mLayoutMask.setVisibility(View.INVISIBLE);

        // Returning true for every action consumes all touches on the mask, so nothing beneath it
        // reacts while it is showing; only ACTION_DOWN hides the keyboard and folds the reply box.
        mLayoutMask.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if(getActivity()!=null)
                        {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if(imm!=null)
                                imm.hideSoftInputFromWindow(mReplyLayout.getWindowToken(), 2);
                        }

                        foldReplyAndunfoldPanel();
                        break;
                }
                return true;
            }
        });

        // The reply view is told its parent container and mask, and gets a listener whose send,
        // cancel and login checks call back into this fragment.
        mReplyLayout.setParentLayout((ViewGroup)rootview.findViewById(R.id.comment_list_container));
        mReplyLayout.setMask(mLayoutMask);

        mReplyListener = new ReplyListener();
        mReplyLayout.setReplyActionListener(mReplyListener);
        
        // Both registering here and unregistering in onDestroyView are guarded by a catch of
        // Throwable, so a failure such as unregistering a receiver that was never registered is
        // only printed.
        try 
        {
            if(getActivity() != null)
            {
                final IntentFilter intentFilter = new IntentFilter("com.qq.reader.loginok");
                getActivity().registerReceiver(loginOkReciver, intentFilter);
            }
        } 
        catch (Throwable e) 
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();
        
        try 
        {
            if(getActivity() != null)
            {
                getActivity().unregisterReceiver(loginOkReciver);
            }
        } 
        catch (Throwable e) 
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViewsDataEvent()
    {
        super.initViewsDataEvent();

        // Reply box setup runs here rather than in initViews because it reads mHoldPage arguments.
        initBottomBtns(mRootView);
    }

    @Override
    protected void initListViews(View rootview)
    {
        super.initListViews(rootview);
    }

    /**
     * 在这里响应message
     */
    @Override
    protected boolean handleMessageImp(Message msg)
    {
        switch (msg.what)
        {

            // Posted by sendAddReply when the server returns code 0; the JSON reply is passed to
            // the subclass, and its exceptions are logged rather than rethrown.
            case 6000004:// 回复成功
            {
                CustomToast.makeToast(getApplicationContext(), "回复成功", 0).show();
                try
                {
                    onAddReplySuccess((JSONObject) msg.obj);
                }
                catch (Exception e)
                {
                    Logger.e(TAG,e.getMessage());
                }
                return true;
            }
            // Posted both for non-zero server codes and by onSendAddReplyTaskError; the failure
            // hook runs only when a JSON object is attached.
            case 6000005:// 回复失败
            {
                if (msg.obj != null)
                {
                    try
                    {
                        onAddReplyFaild((JSONObject) msg.obj);
                    }
                    catch (Exception e)
                    {
                        Logger.e(TAG,e.getMessage());
                    }

                }
                return true;
            }
            // Posted by sendDelReply when the delete succeeds; the local card has already been
            // removed by the delete dialog.
            case 6000007:
            {
                CustomToast.makeToast(getApplicationContext(), "已删除", 0).show();

                return true;
            }
            
            case 6000008:
            {
                CustomToast.makeToast(getApplicationContext(), "操作失败，请稍后重试", 0).show();
                return true;
            }
            // obj is the String taken from the report response's "msg" field, which optString
            // turns into an empty string if missing.
            case 6000016:
            {
                CustomToast.makeToast(getApplicationContext(), (String) msg.obj, 0).show();
                return true;
            }
            
            // These four codes come from setBanComment: muted, unmuted, connection error, and
            // failed or unparsable response; only the two successes reload the page.
            case 12345008:
                toast("已禁言");
                onUpdate();
                return true;
            case 12345009:
                toast("已解禁");
                onUpdate();
                return true;
            case 12345010:
                toast("网络异常，请稍后重试");
                return true;            
            case 12345011:
                toast("出错啦，请稍后重试");
                return true;
                
        
        }
        // Any other code, including the 111 posted on server code -100, falls through to the base
        // handler.
        return super.handleMessageImp(msg);
    }
    
    private void toast(String str){
        CustomToast.makeToast(getApplicationContext(), str, 0).show();
    }

    @Override
    protected boolean interceptHandleNewData()
    {
        return false;
    }
    
    @Override
    protected void initNextPageBundle(Bundle nextPageBundle)
    {
        super.initNextPageBundle(nextPageBundle);
        // The query URL is blanked only if the key already exists, so later pages are not fetched
        // from the first page's URL.
        if (nextPageBundle.containsKey("URL_DATA_QURL")) 
        {
            nextPageBundle.putString("URL_DATA_QURL", "");
        }
        // The next page is asked for by floor: with minFloorIndex 41 the bundle gets floor_index
        // 40 and floor_next -20.
        nextPageBundle.putInt("floor_index", ((ReplyPage)mHoldPage).minFloorIndex - 1);
        nextPageBundle.putInt("floor_next", -20);
    }

    /**
     * 响应回复按钮点击
     * 
     * @param bundle
     */
    protected abstract void onReplyClicked(Bundle bundle);

    /**
     * Subclasses can override this to set up their own bottom buttons, but should still call
     * initReplyLayout so the reply bundles are built.
     */
    protected void initBottomBtns(View root)
    {
        initReplyLayout();
    }

    /**
     * 初始化回复框
     */
    protected void initReplyLayout()
    {
        // 显示，但暂时不弹出键盘
        Bundle initBundle = mHoldPage.getArguments();
        
        // Reads the page arguments once to build the default reply bundle; a missing book id reads
        // as 0 and becomes the string "0".
        long bookId = initBundle.getLong("URL_BUILD_PERE_BOOK_ID");
        mOriginReplyBundle.putString("BID", String.valueOf(bookId));
        mOriginReplyBundle.putInt("REPLY_TYPE", 0);
        mOriginReplyBundle.putString("COMMENT_ID",
                initBundle.getString("COMMENT_ID"));
        mOriginReplyBundle.putInt("CTYPE", initBundle.getInt("CTYPE"));

        //向网络发请求需要的字段
        mOriginReplyBundle.putInt("REPLY_FROM", VALUE_EXECUTE_AGREE);
        String comment_uid = initBundle.getString("PARA_TYPE_COMMENT_UID");
        mOriginReplyBundle.putString("PARA_TYPE_COMMENT_UID", comment_uid);
        // UNION_TYPE defaults to 2 when absent; obtainDelReplyNetTask treats 1 as a note and
        // everything else as a reply.
        mOriginReplyBundle.putInt("UNION_TYPE", initBundle.getInt("UNION_TYPE", 2));
        
        
        mOriginReplyBundle.putInt("REPLY_TYPE", 0);
        mOriginReplyBundle.putString("REPLY_LAYOUT_DEFAULT_HINT", getReplyDefaultHint()); // 默认的回复文案，不至于到子类再去传了
        // Passing the origin bundle itself makes mCurReplyBundle point at the same object, so the
        // reply box starts in its default state.
        configReplyLayout(mOriginReplyBundle);
        
    }

    protected String getReplyDefaultHint()
    {
        return "写点什么吧";
    }

    /**
     * 配置回复框的提示文字，并记录当前的回复数据
     * 
     * @param bundle
     */
    protected void configReplyLayout(Bundle bundle)
    {
        
        // 配置默认参数
        if (mReplyLayout.getVisibility() == View.GONE)
            mReplyLayout.setVisibility(View.VISIBLE);

        // Three hint cases: null name uses the bundle's default hint, a blank name gives the
        // "reply to the thread starter" hint, and a non-blank name clears typed text and addresses
        // that user.
        String replyUserName = bundle.getString("REPLY_USER_NAME");
        if (replyUserName != null)
        {
            if (replyUserName.trim().length() > 0)
            {
                mReplyLayout.setText("");
                mReplyLayout.setHint("回复" + replyUserName + "：");
            }
            else
                mReplyLayout.setHint("回复楼主");
        }
        else
        // 设置默认hint
        {
            String replyHint = bundle.getString("REPLY_LAYOUT_DEFAULT_HINT");

            if(TextUtils.isEmpty(replyHint))
                replyHint = "";

            mReplyLayout.setHint(replyHint);// 默认hint文字
        }

        // Stored by reference, not copied; onSend copies it before adding content so the stored
        // bundle is not changed.
        mCurReplyBundle = bundle;
    }

    /**
     * 弹出回复框和键盘，并隐藏底部按钮
     * 
     * @param bundle
     */
    protected void popupReplyLayout(final Bundle bundle)
    {
        // Raises the box and keyboard, optionally scrolls the list so the target reply lines up
        // with the box, and hides the bottom buttons.
        configReplyLayout(bundle);

        // 真正弹出键盘的方法，分多步走
        requestReplyInput();
        // Focus and the keyboard are requested twice, at once and after 100 ms, because a single
        // request may come before the box is ready to take input.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                requestReplyInput();
            }
        }, 100);

        // Bundle中如果含有楼层位置参数，就滚
        if(bundle.containsKey("PARA_TYPE_REPLY_CARD_POSITION")){
            // After 500 ms, when the keyboard has had time to resize the layout, the list scrolls
            // by the card position minus the box top: a card at 900 with the box top at 600
            // scrolls 300 pixels over 300 ms.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    final int[] location = new int[2];
                    mReplyLayout.getLocationInWindow(location);
                    int replyBar_top = location[1];
                    int offset = bundle.getInt("PARA_TYPE_REPLY_CARD_POSITION") - replyBar_top;
                    mXListView.smoothScrollBy(offset,300);
                }
            }, 500);

        }

        hideBottomBtns();
    }
    
    /**
     * 键盘的输入
     */
    private void requestReplyInput()
    {
        // Any failure, such as getActivity returning null once the fragment is detached, is caught
        // and logged.
        try
        {
            mReplyLayout.requestInputFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(imm!=null)
                imm.showSoftInput(getActivity().getCurrentFocus(), 0);
        }
        catch (Exception e)
        {
            Logger.e(TAG,e.getMessage());
        }
    }

    /**
     * 恢复回复数据加载
     */
    private void restoreReplyBundle()
    {
        // Points the current bundle back at the defaults so the next send is no longer addressed
        // to a picked user.
        mCurReplyBundle = mOriginReplyBundle;
    }

    /**
     * 恢复回复框状态
     */
    private void restoreReplyLayout()
    {
        if (mReplyLayout != null)
        {
            mReplyLayout.resetInput();
            // Clears the typed text and restores the default hint saved by initReplyLayout.
            mReplyLayout.setHint(mOriginReplyBundle.getString("REPLY_LAYOUT_DEFAULT_HINT"));//最原始的默认Hint文字
        }
    }

    /**
     * 假数据显示。
     * 
     * @param replyBundle
     */
    protected void addFakeReplyCard(Bundle replyBundle)
    {

        ((ReplyPage) mHoldPage).insertLocalReply(replyBundle);
        // The page gets the local reply first and refresh then redraws the list, so the card shows
        // before the server answers.
        refresh();

    }

    private void sendAddReply(Bundle replyBundle)
    {
        if (replyBundle != null)
        {
            // Adds the current chapter id from the page arguments to the copied bundle before the
            // subclass builds the task.
            replyBundle.putLong("URL_BUILD_PERE_CHAPTER_UUID",
                    mHoldPage.getArguments().getLong("URL_BUILD_PERE_CHAPTER_UUID"));// 获取当前章节id值

            ReaderProtocolJSONTask task = obtainAddReplyNetTask(replyBundle);
            task.registerNetTaskListener(new ReaderTaskCallback()
            {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task,String msg, long id)
                {
                    try
                    {
                        JSONObject json = new JSONObject(msg);
                        // optInt returns 0 when "code" is missing, so a response without a code is
                        // handled as success.
                        int code = json.optInt("code");

                        Message message = mHandler.obtainMessage();
                        message.obj = json;
                        switch (code)
                        {
                            case 0:// 回复成功
                                message.what = 6000004;
                                mHandler.sendMessage(message);
                                break;
                            case -100:
                                // 未登录，去登录
                                mHandler.sendEmptyMessage(111);
                                break;

                            default: // 发送错误
                                message.what = 6000005;
                                mHandler.sendMessage(message);
                                break;
                        }

                    }
                    catch (JSONException e)
                    {
                        // A body that is not valid JSON is handled like a connection error, so the
                        // subclass still gets a failure message.
                        onSendAddReplyTaskError(task);
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task,Exception e)
                {
                    onSendAddReplyTaskError(task);
                }

            });
            TaskScheduler.getInstance().addTask(task);
            
        }
    }

    /**
     * Builds a failure JSON carrying the local id parsed from the task URL so the subclass can
     * tell which pending reply failed, then posts 6000005.
     */
    private void onSendAddReplyTaskError(ReaderProtocolTask task)
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            json.put("message", "回复失败");
            json.put("signal", getFakeReplyidFromUrl(task.getUrl()));
        }
        catch (Exception e)
        {
            
        }
        Message message = mHandler.obtainMessage();
        message.what = 6000005;
        // json is null only if building the object itself threw, and then the message goes out
        // with no payload, which handleMessageImp ignores.
        if (json != null)
        {
            message.obj = json;
        }
        mHandler.sendMessage(message);
    }

    private String getFakeReplyidFromUrl(String url)
    {
        // Finds "signal=" followed by digits; for a URL containing "signal=123&a=1" the match
        // spans "signal=123" and the substring after the prefix is "123". If no match, null is
        // returned.
        Pattern p = Pattern.compile("\\bsignal=\\b\\d*");
        Matcher m = p.matcher(url);
        if (m.find())
        {
            return url.substring(m.start() + COLOMN_FAKE_REPLYID.length(), m.end());
        }
        else
        {
            return null;
        }
    }

    /**
     * 隐藏回复框
     */
    protected void hideReplyLayout()
    {
        if (mReplyLayout != null)
        {
            mReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 收起回复框，显示底部按钮
     */
    protected void foldReplyAndunfoldPanel()
    {
        // Restores the bottom buttons, hides the mask, and resets both the reply data and the
        // reply box to their defaults.
        if (mComment_Detail_Bottom_Btns != null)
        {
            showBottomBtns();
        }

        if (mLayoutMask != null)
        {
            mLayoutMask.setVisibility(View.INVISIBLE);
        }
        restoreReplyBundle();// 重置回复数据
        restoreReplyLayout();// 重置回复框

    }

    /**
     * 隐藏底部按钮
     */
    protected void hideBottomBtns()
    {
        if (mComment_Detail_Bottom_Btns != null)
            mComment_Detail_Bottom_Btns.setVisibility(View.GONE);
    }

    /**
     * 显示底部按钮
     */
    protected void showBottomBtns()
    {
        if (mComment_Detail_Bottom_Btns != null)
            mComment_Detail_Bottom_Btns.setVisibility(View.VISIBLE);
    }

    @Override
    public void doFunction(Bundle bundle)
    {
        // Dispatch key from card actions: 5 is a reply click, VALUE_EXECUTE_AGREE carries an agree
        // sub-action, 10 opens the reply box; anything else goes to the base class.
        int reader_type = bundle.getInt("function_type");
        if (reader_type == 5)
        {
            // 点击了回复按钮
            onReplyClicked(bundle);

        }
        else if (reader_type == VALUE_EXECUTE_AGREE)
        {
            String subaction = bundle.getString("key_sub_action");
            // Unknown or missing sub-actions are ignored.
            if ("refresh".equals(subaction))
            {
                refreshAgreeStatus(bundle);
            }
            else if ("resave".equals(subaction))
            {
                resaveCardData(bundle);
            }
        }
        else if (reader_type == 10)
        {
            popupReplyLayout(bundle);
        }
        else
        {
            super.doFunction(bundle);
        }
    }

    /**
     * 通过此方法刷新ReplyCard中同一条回复的其他卡片的赞同状态。(楼层中可能有相同正文内容的情况)
     * @param bundle
     */
    private void refreshAgreeStatus(Bundle bundle)
    {
        // The sending card's hashCode is passed so the search skips that card and updates another
        // card with the same reply id.
        String replyid = bundle.getString("key_replyid");
        int agreeCount = bundle.getInt("key_agree");
        int agreeStatus = bundle.getInt("key_agree_status");
        int cID = bundle.getInt("key_card_hashcode");
        List<BaseCard> cardList = mHoldPage.getCards();
        for (BaseCard card : cardList)
        {
            if (card instanceof ReplyCard)
            {
                ReplyCard replyCard = (ReplyCard) card;
                // The loop stops at the first other matching card, so at most one other card is
                // updated per call.
                if (TextUtils.equals(replyid, replyCard.replyId()))
                {
                    if (cID != replyCard.hashCode())
                    {//找到了同一条replyid
                        replyCard.refreshAgreeView(agreeCount, agreeStatus);
                        return ;
                    }
                }
            }
        }
    }
   
    /**
     * 保存赞同数据
     */
    private void resaveCardData(Bundle bundle)
    {
        // Same search as refreshAgreeStatus, but the matching card re-saves its own data instead
        // of redrawing the agree view.
        String replyid = bundle.getString("key_replyid");
        int cID = bundle.getInt("key_card_hashcode");
        List<BaseCard> cardList = mHoldPage.getCards();
        for (BaseCard card : cardList)
        {
            if (card instanceof ReplyCard)
            {
                ReplyCard replyCard = (ReplyCard) card;
                if (TextUtils.equals(replyid, replyCard.replyId()))
                {
                    if (cID != replyCard.hashCode())
                    {//找到了同一条replyid
                        replyCard.resaveData();
                        return ;
                    }
                }
            }
        }
    }


    /**
     * 管理员和作者菜单
     * @return
     */
    protected abstract DefaultLinearMenu getAuthorMenu(final Bundle extras);

    /**
     * Shows a report menu with three reasons, whose tags become the report type and whose text
     * becomes the description.
     */
    protected void showReportDialog(final Bundle extras) {
        final BaseLinearMenu menu = new CommentReportMenu(getFromActivity());
        menu.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getFromActivity() != null) {
                    // Cancelling the menu closes all panels of the host window.
                    getFromActivity().getWindow().closeAllPanels();
                }
            }
        });
        menu.clearItems();
        menu.addItem(2, "广告及垃圾信息", null);
        menu.addItem(5, "灌水", null);
        menu.addItem(3, "反动", null);
        menu.setOnItemClickListener(new BaseLinearMenu.ItemClickListener() {
            
            @Override
            public boolean onItemClick(int tag, Bundle extraData) {
                menu.cancel();
                final Bundle mBundle = new Bundle();
                mBundle.putInt("COMMENT_REPORT_CTYPE", extras.getInt("CTYPE"));
                mBundle.putString("COMMENT_REPORT_BID", extras.getString("BID"));
                mBundle.putString("COMMENT_REPORT_COMMENTID", extras.getString("COMMENT_ID"));
                // A missing or empty REPLY_ID is sent as "0".
                String mReplyId = extras.getString("REPLY_ID", "0");
                mBundle.putString("COMMENT_REPORT_REPLYID", TextUtils.isEmpty(mReplyId) ? "0" : mReplyId);
                mBundle.putInt("COMMENT_REPORT_REPORTTYPE", tag);
                mBundle.putString("COMMENT_REPORT_DESC", menu.getItemText(tag));
                final IllegalCommentReportTask task = obtainCommentReportTask(mBundle);
                // If logged out, the report is deferred: the host activity, which must be a
                // ReaderBaseActivity, stores a login callback, and on result 1 a fresh task is
                // built from the same bundle and queued.
                if (!LoginManager.isLoggedIn()) {
                    if (getFromActivity() != null) {
                        // 登录成功后再上报
                        ((ReaderBaseActivity) getFromActivity()).mLoginNextTask = new LoginCallback2() {

                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                case 1:
                                    final IllegalCommentReportTask task2 = obtainCommentReportTask(mBundle);
                                    TaskScheduler.getInstance().addTask(task2);
                                    break;
                                }
                            }
                        };
                        ((ReaderBaseActivity) getFromActivity()).startLogin();
                    }
                } else {
                    TaskScheduler.getInstance().addTask(task);
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * Mutes or unmutes the reply's user for the page's book; the callback maps the outcome to one
     * of four message codes that handleMessageImp shows.
     */
    protected void setBanComment(final boolean ban, final Bundle bundle) {
        final ReaderTaskCallback listener = new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String msg, long id) {
                Message message = Message.obtain();
                boolean r = false;
                try {
                    JSONObject json = new JSONObject(msg);
                    // A missing code defaults to -1 and a parse error leaves r false, so both are
                    // reported as a generic failure (12345011), not a network error.
                    int code = json.optInt("code", -1);
                    r = code == 0 ? true : false;
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
                if (r) {
                    if (ban)
                        message.what = 12345008;
                    else
                        message.what = 12345009;
                } else
                    message.what = 12345011;
                mHandler.sendMessage(message);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task,Exception e) {
                Message message = Message.obtain();
                message.what = 12345010;
                mHandler.sendMessage(message);
            }
        };
        long bid = mHoldPage.getArguments().getLong("URL_BUILD_PERE_BOOK_ID");
        String uid = bundle.getString("REPLY_UID");
        // REPLY_UID comes from the caller's bundle while the book id comes from the page
        // arguments.
        CommentDetailSetBanCommentTask task = new CommentDetailSetBanCommentTask(listener, uid, bid, ban);
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 回复成功
     * 
     * @param json
     * @throws Exception
     */
    protected abstract void onAddReplySuccess(JSONObject json) throws Exception;

    /**
     * 回复失败
     * 
     * @param json
     * @throws Exception
     */
    protected abstract void onAddReplyFaild(JSONObject json) throws Exception;

    protected abstract ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle bundle);

    protected void showDialog(int dialogId, final Bundle bndl)
    {
        // The dialog is built first, but is shown only when the activity exists and is not
        // finishing and createDialog returned one.
        Dialog dialog = createDialog(dialogId, bndl);
        if(getActivity() != null && !getActivity().isFinishing())
        if (dialog != null)
        {
            dialog.show();
        }
    }

    protected Dialog createDialog(int id, Bundle args)
    {
        AlertDialog.AlertDialogBuilder builder = null ;
        FragmentActivity activity = getActivity();
        // Returns null with no activity or for any id other than DIALOG_DELETE_REPLY.
        if(activity != null)
        {
            switch (id)
            {
                case DIALOG_DELETE_REPLY: // 删除回复
                    builder = new AlertDialog.AlertDialogBuilder(activity)
                            .setIcon(R.drawable.alert_dialog_icon)
                            .setTitle(
                                    R.string.bookstand_menu_del)
                            .setMessage(
                                    R.string.bookclub_reply_delete_msg)
                            .setPositiveButton(
                                    R.string.bookclub_reply_delete,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            // The delete request is queued and the local card is
                                            // removed at once, without waiting for the server; the
                                            // list refreshes only if removeBySignal returns
                                            // something other than -1.
                                            sendDelReply(args);
                                            
                                            // 移除本地卡片成功后刷新
                                            if(mHoldPage instanceof ReplyPage)
                                            {
                                                if (((ReplyPage) mHoldPage).removeBySignal(args.getString("REPLY_ID"))!=-1)
                                                    refresh();
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            // 返回取消删除
                                        }
                                    });
                            return builder.create();
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * 发送删除回复操作
     * 
     * @param args
     */
    private void sendDelReply(final Bundle args)
    {

        // Only server codes 0 and -100 cause a message; other codes and connection errors are just
        // logged, so the user gets no toast for them.
        ReaderProtocolJSONTask task = obtainDelReplyNetTask(args);
        task.registerNetTaskListener(new ReaderTaskCallback()
        {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,String msg, long id)
            {
                try
                {
                    JSONObject json = new JSONObject(msg);
                    int code = json.optInt("code");
                    switch (code)

                    {
                        case 0:// 删除成功
                            mHandler.sendEmptyMessage(6000007);
                            break;
                        case -100:
                            // 未登录，去登录
                            mHandler.sendEmptyMessage(111);
                            break;
                        default:
                            break;
                    }

                }
                catch (JSONException e)
                {
                    Logger.e(TAG,e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task,Exception e)
            {
                Logger.e(TAG,e.getMessage());
            }

        });
        TaskScheduler.getInstance().addTask(task);
    }

    protected ReaderProtocolJSONTask obtainDelReplyNetTask(Bundle params)
    {

        ReaderProtocolJSONTask task = null;
        // UNION_TYPE 1 deletes a note by its id; every other value, including the default 2,
        // deletes a reply by book id, reply id and CTYPE.
        if (params.getInt("UNION_TYPE", 2) == 1)
        {// 笔记

            String noteId = params.getString("REPLY_ID");

            task = new NoteDeleteTask(noteId);

        }
        else
        {

            String book_id = params.getString("BID");
            String reply_id = params.getString("REPLY_ID");
            int ctype = params.getInt("CTYPE");
            task = new DelReplyTask(book_id, reply_id, ctype);
        }

        return task;
    }

    /**
     * Builds, without queuing, a report task whose response posts the server's "msg" text for
     * display; parse and connection errors are only printed.
     */
    public IllegalCommentReportTask obtainCommentReportTask(Bundle bundle) {
        IllegalCommentReportTask task = null;
        task = new IllegalCommentReportTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,String msg, long id) {
                try {
                    Message message = mHandler.obtainMessage(6000016);
                    JSONObject json = new JSONObject(msg);
                    message.obj = json.optString("msg");
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task,Exception e) {
                e.printStackTrace();
            }

        }, bundle);
        return task;
    }

    @Override
    public void refresh()
    {
        // After the base refresh, the footer is set: no-more on the last page, otherwise footer
        // state 5 is switched to loading and other states are left alone.
        super.refresh();
        if (mHoldPage.isLastPage())
            mXListView.setFooterNoMore();

        else
        {

            switch (mXListView.getXListFooter().getState())
            {
            
                case 5:
                    mXListView.setFooterLoading();
                    break;
                default:
            }

        }
    }

    /**
     * 显示加载页的时候 隐藏底部按钮
     */
    @Override
    public void showLoadingPage()
    {
        // While loading, the reply box and bottom buttons are hidden and the first-show flag is
        // reset.
        super.showLoadingPage();
        mReplyLayout.setVisibility(View.GONE);
        mBottomBtsInited = false;
        hideBottomBtns();
    }

    /***
     * 显示成功页的时候 显示底部按钮
     */
    @Override
    public void showSuccessPage()
    {
        super.showSuccessPage();

        // Shows the buttons and reply box only the first time after the flag was reset, so
        // refreshes after that leave the user's current layout alone.
        if (!mBottomBtsInited)// 只允许视图加载成功的时候，第一次显示按键
        {
            mBottomBtsInited = true;
            showBottomBtns();
            mReplyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示失败页的时候 隐藏底部按钮
     */
    @Override
    public void showFailedPage(NativePage page)
    {

        // A failed load-more only marks the footer; the full failure page replaces the list only
        // when it has no rows, and otherwise the call changes nothing.
        if (page.isLoadMorePage())
        {
            mXListView.setFooterFailed();
        }
        else if (mAdapter.getCount() == 0)
        {
            super.showFailedPage(page);
            mReplyLayout.setVisibility(View.GONE);
            mBottomBtsInited = false;
            hideBottomBtns();
        }
    }

    /**
     * Bridges reply-box events back to this fragment: cancel hides the bottom buttons, send posts
     * the reply, and checkLogin gates input.
     */
    private class ReplyListener implements ReplyView.ReplyActionListener
    {

        @Override
        public void onCancel()
        {
            hideBottomBtns();
        }

        @Override
        public void onTextChanged(CharSequence text)
        {

        }

        @Override
        public void onSend(CharSequence text)
        {
            try
            {

                String reply_content = text.toString();
               
                // A copy is used so the content and temporary id do not go into the bundle that
                // mCurReplyBundle points at, which may be mOriginReplyBundle.
                Bundle replyBundle = new Bundle(mCurReplyBundle);
                // The temporary id is the current time in milliseconds followed by "client_fake",
                // so replies sent in different milliseconds get different ids.
                String replyid = Calendar.getInstance().getTimeInMillis() + "client_fake";
                replyBundle.putString("REPLY_CONTENT", reply_content);
                replyBundle.putString("REPLY_FAKE_REPLYID",replyid);// 临时的id。

                // The local card goes in before the request is queued, so it shows even if
                // building the task fails.
                addFakeReplyCard(replyBundle);
                sendAddReply(replyBundle);
                
                
                try
                {
                    if(getActivity()!=null&&getActivity().getCurrentFocus()!=null)
                    {
                        IBinder windowToken = getActivity().getCurrentFocus().getWindowToken();  
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
                        if(imm!=null)
                            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);  
                    }
                }
                catch (Exception e)
                {
                    // Failing to hide the keyboard is logged on its own and does not affect the
                    // send.
                    Logger.e(TAG,"windowToken -> null");
                }
            }
            catch (Throwable  e)
            {
                Logger.e(TAG,e.getMessage());
            }
            finally
            {
                // 不管发送的成功与否，都得取消回复，并且清空数据。
                foldReplyAndunfoldPanel();
            }
        }


        @Override
        public boolean checkLogin()
        {
            boolean flag = false;
            // Returns true only when an activity exists and the user is logged in; if logged out
            // it starts the login flow and returns false, and with no activity it returns false
            // without doing anything.
            ReaderBaseActivity ctx = (ReaderBaseActivity) getActivity();
            if (ctx != null)
            {
                if (LoginManager.isLoggedIn())
                {
                    flag = true;
                }
                else
                {
                    ctx.startLogin();
                }
            }
            return flag;

        }

    }
}

/*
 * Drives the chat area of a live room: each incoming ChatMessage is wrapped as MessageViewData and
 * routed by isPush to a push adapter or an all adapter, and the two take turns backing one
 * ListView as the user switches tabs. addMessage batches arrivals into pendingPush and pendingAll.
 * It flushes at once when at least 500 ms have passed since the last flush or the message is
 * immediate, and otherwise reschedules the delayed flushPending. While the list reports it is
 * holding, pendingFlush stops adapter refreshes and the presenter keeps new messages until
 * loadMessages pulls and shows them. Qualifying push messages also slide a banner down from the
 * top for about two seconds.
 */
package com.qq.reader.liveshow.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.liveshow.R;
import com.qq.reader.liveshow.adapter.MessageAdapter;
import com.qq.reader.liveshow.common.EventReporter;
import com.qq.reader.liveshow.callback.GiftShowListener;
import com.qq.reader.liveshow.common.ListCallback;
import com.qq.reader.liveshow.presenter.LivePresenter;
import com.qq.reader.liveshow.presenter.MessageBlocker;
import com.qq.reader.liveshow.presenter.MessageReceiver;
import com.qq.reader.liveshow.presenter.contract.ChatContract.ChatView;
import com.qq.reader.liveshow.model.AccountManager;
import com.qq.reader.liveshow.model.LiveMessage;
import com.qq.reader.liveshow.model.LiveRoomInfo;
import com.qq.reader.liveshow.model.im.message.SenderProfile;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;
import com.qq.reader.liveshow.model.im.viewdata.MessageViewData;
import com.qq.reader.liveshow.model.im.viewdata.ViewDataItem;
import com.qq.reader.liveshow.views.customviews.DanmakuLayout;
import com.qq.reader.liveshow.views.customviews.SlideView;
import com.qq.reader.liveshow.views.customviews.SuperVipEnterLayout;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

public class LiveChatPanel implements ChatView {

    LiveActivity activity;
    LivePresenter presenter;
    private DanmakuLayout danmakuLayout;
    private SuperVipEnterLayout superVipLayout;
    private MessageAdapter pushAdapter;
    private MessageAdapter allAdapter;
    private ListView messageList;
    private View newMessageButton;
    private SlideView controlSlide;
    private ViewGroup topNoticeContainer;
    private TextView topTopicText, topNoticeText;
    private boolean adminNoticeSent;
    private TextView tabAll, tabPush;
    private int currentTab;
    /**
     * True while the list is holding, as set by onHoldMessages. Adapters still receive items but
     * are not notified until loadMessages clears the flag.
     */
    private boolean pendingFlush = false;
    /**
     * Items held back by the 500 ms batching, one list per adapter. They are created in initViews
     * before the first addMessage call.
     */
    private ArrayList<ViewDataItem> pendingAll;
    private ArrayList<ViewDataItem> pendingPush;
    /**
     * Time of the last flush in milliseconds. Starting at 0 makes the first message flush
     * immediately.
     */
    private long lastFlushTime;
    // Shows what the 500 ms batching held back when no later message comes to flush it.
    private final Runnable flushPending = new Runnable() {
        @Override
        public void run() {
            lastFlushTime = System.currentTimeMillis();
            pushAdapter.addItems(pendingPush);
            pendingPush.clear();
            allAdapter.addItems(pendingAll);
            pendingAll.clear();
            // While the list is holding, notifying the adapters is left to loadMessages.
            if (!pendingFlush) {
                refreshAll();
            }
        }
    };

    public LiveChatPanel(LiveActivity activity, MessageReceiver receiver) {

        this.activity = activity;

        // The presenter is built before initViews because the view callbacks and presenter.start()
        // at the end of initViews use it.
        presenter = (LivePresenter) createPresenter();
        presenter.setReceiver(receiver);
        initViews();
    }


    public void initViews() {

        danmakuLayout = (DanmakuLayout) activity.findViewById(R.id.danmaku_layout);
        danmakuLayout.setPositionCallback(new GiftShowListener() {
            @Override
            public void onShowEnd(ChatMessage gift) {
                presenter.setDanmakuPosition(gift);
            }
        });

        superVipLayout = (SuperVipEnterLayout) activity.findViewById(R.id.superVip_layout);
        superVipLayout.setPositionCallback(new GiftShowListener() {
            @Override
            public void onShowEnd(ChatMessage gift) {
                presenter.setSuperVipPosition(gift);
            }
        });

        newMessageButton = activity.findViewById(R.id.new_message_btn);
        newMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMessages();
                EventReporter.report("event_Z5", null, activity.getApplicationContext());
                StatProxy.onClick(v);
            }
        });

        messageList = (ListView) activity.findViewById(R.id.im_msg_listview);

        ListCallback listCallback = new ListCallback() {
            @Override
            public void onHoldMessages() {
                presenter.holdMessages();
                // This also makes addMessage and flushPending skip notifyDataSetChanged until
                // loadMessages runs.
                pendingFlush = true;
            }

            @Override
            public void onShowMessages() {
                loadMessages();
            }
        };

        // Both adapters are bound to the same ListView. switchTab only changes which one it
        // displays, and both keep collecting items.
        allAdapter = new MessageAdapter(activity, messageList, listCallback);
        pushAdapter = new MessageAdapter(activity, messageList, listCallback);

        switchTab(0);

        messageList.setAdapter(allAdapter);

        // These lists must exist before showPinnedNotice below, because addMessage appends to
        // them.
        if (pendingAll == null) {
            pendingAll = new ArrayList<>();
        }
        if (pendingPush == null) {
            pendingPush = new ArrayList<>();
        }

        tabAll = (TextView) activity.findViewById(R.id.tab_all);
        tabPush = (TextView) activity.findViewById(R.id.tab_push);

        tabAll.setSelected(true);

        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAll.setSelected(true);
                tabPush.setSelected(false);
                switchTab(0);
                EventReporter.report("event_Z158", null, activity
                        .getApplicationContext());
                StatProxy.onClick(view);
            }
        });

        tabPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adminNoticeSent is only set when a topic exists, so with an empty topic every
                // push-tab click tries again.
                if (!adminNoticeSent) {
                    sendNoticeMessage();
                }
                tabPush.setSelected(true);
                tabAll.setSelected(false);
                switchTab(1);
                EventReporter.report("event_Z159", null, activity
                        .getApplicationContext());
                StatProxy.onClick(view);
            }
        });



        topNoticeText = (TextView) activity.findViewById(R.id.assist_top_notice);
        topTopicText = (TextView) activity.findViewById(R.id.assist_top_topic);
        topNoticeContainer = (ViewGroup) activity.findViewById(R.id.assist_top_notice_container);

        controlSlide = (SlideView) activity.findViewById(R.id.control_ui);

        // Runs after controlSlide and the notice views are found, since addMessage may read them.
        showPinnedNotice();
        presenter.start();

    }

    private void sendNoticeMessage() {

        if (!TextUtils.isEmpty(LiveRoomInfo.getTopic())) {
            adminNoticeSent = true;
            SenderProfile senderProfile = new SenderProfile().setNickName("管理员");

            ChatMessage chatMessage = new ChatMessage(senderProfile);

            chatMessage.setContent(LiveRoomInfo.getTopic());
            // The notice gets type 7 and goes through addMessage, where a type 7 push message
            // skips batching and is refreshed at once.
            chatMessage.getSender().setPermissionsLevel(3);
            chatMessage.setType(7);
            addMessage(chatMessage);
        }
    }


    public void refreshAdapter(MessageAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshAll() {
        allAdapter.notifyDataSetChanged();
        pushAdapter.notifyDataSetChanged();
    }


    /**
     * Hides the new-message button, wraps each message the presenter held into view data, routes
     * it by isPush and refreshes both adapters. With null or no held messages it only clears
     * pendingFlush and refreshes nothing.
     */
    public void loadMessages() {

        if (newMessageButton.getVisibility() == View.VISIBLE) {
            newMessageButton.setVisibility(View.GONE);
        }

        ArrayList<ChatMessage> chatMessages = presenter.getPendingMessages();
        if (chatMessages == null || chatMessages.size() == 0) {
            pendingFlush = false;
        } else {
            for (int i = 0; i < chatMessages.size(); ++i) {
                MessageViewData message = new MessageViewData(activity);
                message.bind(chatMessages.get(i));
                if (message.isPush()) {
                    pushAdapter.addItem(message);
                } else {
                    allAdapter.addItem(message);
                }
            }

            refreshAll();
            pendingFlush = false;
        }
    }

    /**
     * Empties both adapters but leaves pendingAll and pendingPush untouched, so a scheduled
     * flushPending can still add items afterwards.
     */
    public void clearMessages() {
        pushAdapter.clear();
        allAdapter.clear();
        pushAdapter.notifyDataSetChanged();
        allAdapter.notifyDataSetChanged();
    }


    /**
     * Adds a type 6 notice carrying the list_msg_notice text through addMessage during initViews.
     * Because lastFlushTime is still 0, it is flushed at once.
     */
    private void showPinnedNotice() {

        SenderProfile senderProfile = new SenderProfile().setNickName("管理员");
        ChatMessage chatMessage = new ChatMessage(senderProfile);

        chatMessage.setContent(activity.getString(R.string.list_msg_notice));
        chatMessage.setType(6);
        addMessage(chatMessage);
    }

    public MessageBlocker createPresenter() {
        return new LivePresenter(this);
    }

    @Override
    public void destroy() {
        presenter.release();
    }

    @Override
    public void stop() {

    }

    /**
     * Only changes which adapter backs the shared ListView; currentTab records 0 for all and 1 for
     * push.
     */
    private void switchTab(int position) {

        currentTab = position;
        if (position == 0) {
            messageList.setAdapter(allAdapter);
        } else {
            messageList.setAdapter(pushAdapter);
        }

    }

    @Override
    public void addMessage(ChatMessage chatMessage) {
        MessageViewData message = new MessageViewData(activity);
        message.bind(chatMessage);

        MessageAdapter flushAdapter = null;
        if (message.isPush()) {
            // Type 7 push messages bypass batching and are refreshed even while pendingFlush is
            // set.
            if (chatMessage.getType() == 7) {
                pushAdapter.addItem(message);
                refreshAdapter(pushAdapter);
                return;
            }
            pendingPush.add(message);

            // Messages arriving within 500 ms are batched unless flagged for immediate display
            if ((System.currentTimeMillis() - lastFlushTime < 500)
                    && !(chatMessage.isImmediate())) {
                // Removing then re-posting restarts the 500 ms delay, so a steady stream keeps
                // postponing the delayed flush. lastFlushTime is not updated on this path.
                messageList.removeCallbacks(flushPending);
                messageList.postDelayed(flushPending, 500);
                return;
            }
            lastFlushTime = System.currentTimeMillis();
            pushAdapter.addItems(pendingPush);
            pendingPush.clear();

            flushAdapter = pushAdapter;

            // The banner shows only when the slide panel is not scrolled left, the view type is 6,
            // 0 or 1, and the current account is not the host.
            if (controlSlide != null && controlSlide.getScrollLeft() <= 0
                    && (message.getType() == 6
                    || message.getType() == 0
                    || message.getType() == 1)
                    && !AccountManager.getInstance().isHost()) {

                showNoticeAnimation(chatMessage);
                EventReporter.report("event_Z157", null, activity.getApplicationContext());
            }

        } else {
            pendingAll.add(message);
            if ((System.currentTimeMillis() - lastFlushTime < 500)
                    && !(chatMessage.isImmediate())) {
                messageList.removeCallbacks(flushPending);
                messageList.postDelayed(flushPending, 500);
                return;
            }
            lastFlushTime = System.currentTimeMillis();
            allAdapter.addItems(pendingAll);
            pendingAll.clear();
            flushAdapter = allAdapter;
        }

        // With pendingFlush set, the items are already in the adapter but stay unrendered until
        // loadMessages calls refreshAll.
        if (!pendingFlush) {
            refreshAdapter(flushAdapter);
        }
    }

    /**
     * Slides the banner from minus its measured height down to 0 in 300 ms, holds it for 2000 ms,
     * then slides it back up in 300 ms. The listener keeps it visible only while the set runs.
     */
    private void showNoticeAnimation(ChatMessage chatMessage) {
        topNoticeText.setText(chatMessage.getContent());
        topTopicText.setText(LiveRoomInfo.getTopic());

        final float height = topNoticeContainer.getMeasuredHeight();

        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(
                topNoticeContainer, "translationY", -height, 0);
        inAnimator.setDuration(300);
        inAnimator.setRepeatCount(0);

        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(
                topNoticeContainer, "translationY", 0, -height);
        outAnimator.setDuration(300);
        outAnimator.setStartDelay(2000);
        outAnimator.setRepeatCount(0);

        AnimatorSet animatorinoutSet = new AnimatorSet();
        animatorinoutSet.playSequentially(inAnimator, outAnimator);
        animatorinoutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                topNoticeContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topNoticeContainer.setVisibility(View.INVISIBLE);
            }
        });
        animatorinoutSet.start();
    }

    @Override
    public void showSuperVipEnter(ChatMessage chatMessage) {
        superVipLayout.show(chatMessage);
    }

    @Override
    public void showDanmaku(ChatMessage chatMessage) {
        danmakuLayout.addDanmaku(chatMessage);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void showNewMessageButton() {
        if (newMessageButton.getVisibility() != View.VISIBLE) {
            newMessageButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getAdminLevel() {
        return 1;
    }

    @Override
    public int getHostLevel() {
        return 2;
    }


    @Override
    public void refreshIfPending() {
        if (pendingFlush) {
            loadMessages();
        }
    }

    @Override
    public void showNotices(List<LiveMessage> notices) {
        if (notices != null) {
            try {
                List<ViewDataItem> viewDataItems = new ArrayList<>();
                for (LiveMessage msg : notices) {
                    SenderProfile senderProfile = new SenderProfile();
                    senderProfile.setAuthorId(Long.parseLong(msg.userId));
                    senderProfile.setNickName(msg.userName);
                    senderProfile.setPermissionsLevel(Integer.parseInt(msg.level));

                    ChatMessage chatMessage = new ChatMessage(senderProfile);
                    chatMessage.setType(0);
                    chatMessage.setContent(msg.content);

                    MessageViewData viewData = new MessageViewData(activity);
                    viewData.bind(chatMessage);

                    viewDataItems.add(viewData);
                }
                pushAdapter.setItems(viewDataItems);
                pushAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}

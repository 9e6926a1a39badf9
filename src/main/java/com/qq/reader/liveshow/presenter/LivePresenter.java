package com.qq.reader.liveshow.presenter;

import com.qq.reader.liveshow.model.filter.MessageFilter.FilterItem;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;
import com.qq.reader.liveshow.presenter.contract.ChatContract.ChatView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The chat of a live room: each received message goes to the chat list, or is held back (with the
 * new-message button) while the user reads older ones; a danmaku message (type 2) goes to the
 * danmaku layout, two at a time, and a super VIP's entry (type 3) to its banner, one at a time; the
 * others wait their turn until the view reports a shown one gone.
 */
public class LivePresenter implements MessageBlocker {
    public static final int TYPE_DANMAKU = 2;
    public static final int TYPE_SUPER_VIP_ENTER = 3;
    private static final int DANMAKU_TRACKS = 2;

    private ChatView view;
    private MessageReceiver receiver;
    private boolean holding;
    private final ArrayList<ChatMessage> pending = new ArrayList<>();
    private final LinkedList<ChatMessage> danmakuQueue = new LinkedList<>();
    private final LinkedList<ChatMessage> superVipQueue = new LinkedList<>();
    private int danmakuShown;
    private boolean superVipShown;

    public LivePresenter(ChatView view) {
        this.view = view;
    }

    public void setReceiver(MessageReceiver receiver) {
        this.receiver = receiver;
    }

    public void start() {
        if (receiver != null) {
            receiver.attach(this);
        }
    }

    void onMessage(ChatMessage message) {
        if (view == null) {
            return;
        }
        if (message.getType() == TYPE_DANMAKU) {
            danmakuQueue.add(message);
            nextDanmaku();
        } else if (message.getType() == TYPE_SUPER_VIP_ENTER) {
            superVipQueue.add(message);
            nextSuperVip();
        } else if (holding) {
            pending.add(message);
            view.showNewMessageButton();
        } else {
            view.addMessage(message);
        }
    }

    private void nextDanmaku() {
        while (danmakuShown < DANMAKU_TRACKS && !danmakuQueue.isEmpty()) {
            danmakuShown++;
            view.showDanmaku(danmakuQueue.poll());
        }
    }

    private void nextSuperVip() {
        if (!superVipShown && !superVipQueue.isEmpty()) {
            superVipShown = true;
            view.showSuperVipEnter(superVipQueue.poll());
        }
    }

    /** A danmaku has left its track. */
    public void setDanmakuPosition(FilterItem item) {
        danmakuShown = Math.max(0, danmakuShown - 1);
        if (view != null) {
            nextDanmaku();
        }
    }

    /** The super VIP banner is free again. */
    public void setSuperVipPosition(FilterItem item) {
        superVipShown = false;
        if (view != null) {
            nextSuperVip();
        }
    }

    @Override
    public void holdMessages() {
        holding = true;
    }

    @Override
    public ArrayList<ChatMessage> getPendingMessages() {
        holding = false;
        ArrayList<ChatMessage> messages = new ArrayList<>(pending);
        pending.clear();
        return messages;
    }

    public void release() {
        if (receiver != null) {
            receiver.detach(this);
        }
        view = null;
        pending.clear();
        danmakuQueue.clear();
        superVipQueue.clear();
    }
}
